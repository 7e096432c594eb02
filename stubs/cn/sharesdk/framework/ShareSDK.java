// Stand-in for the ShareSDK framework: initialisation logs the app key and keeps it for initSDK(context).
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {

    private static String appKey;

    public static void initSDK(Context context) {
        initSDK(context, appKey);
    }

    public static void initSDK(Context context, String key) {
        appKey = key;
        Log.d("ShareSDK", "initSDK, app key " + key);
    }
}
