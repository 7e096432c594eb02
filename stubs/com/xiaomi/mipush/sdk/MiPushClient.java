// Stand-in for Xiaomi push: registration makes a regId once on the device and keeps it in the
// stand-in's own preferences; there is no push server to bind a user account to.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class MiPushClient {

    private static final String PREFS = "mipush_standin";
    private static final String KEY_REG_ID = "regId";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getString(KEY_REG_ID, null) == null) {
            prefs.edit().putString(KEY_REG_ID, UUID.randomUUID().toString().replace("-", "")).apply();
        }
        Log.d("MiPushClient", "registerPush for app " + appId);
    }

    public static String getRegId(Context context) {
        return prefs(context).getString(KEY_REG_ID, null);
    }

    public static void setUserAccount(Context context, String account, String category) {
    }
}
