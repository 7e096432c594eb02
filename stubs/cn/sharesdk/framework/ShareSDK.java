// Stand-in for the ShareSDK framework: initialisation only remembers the context and app key.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {

    private static Context appContext;
    private static String appKey;

    public static void initSDK(Context context) {
        initSDK(context, appKey);
    }

    public static void initSDK(Context context, String key) {
        appContext = context.getApplicationContext();
        appKey = key;
        Log.d("ShareSDK", "initSDK, app key " + key);
    }
}
