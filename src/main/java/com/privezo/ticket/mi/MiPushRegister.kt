/*
 * Decides whether Xiaomi push can be used and performs its registration. checkDevice is the gate
 * that callers consult first; it is true only on a xiaomi-brand device whose com.xiaomi.xmsf
 * package reports version code 105 or higher. register then registers and binds a fixed user
 * account, but only from the main process, and returns the client's current reg id, or null when
 * skipped or failing.
 */
package com.privezo.ticket.mi

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import android.text.TextUtils
import android.util.Log
import com.xiaomi.mipush.sdk.MiPushClient

object MiPushRegister {

    // True only when running in the app's main process
    private fun shouldInit(context: Context): Boolean {
        // A secondary process, whose name adds a suffix such as ":push" to the package name, never
        // matches, so it gets false.
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processInfos = am.runningAppProcesses
        val mainProcessName = context.packageName
        val myPid = Process.myPid()
        processInfos.forEach {
            if (it.pid == myPid && mainProcessName == it.processName) {
                return true
            }
        }
        return false
    }

    fun checkDevice(context: Context): Boolean {
        try {
            val packageManager = context.packageManager
            if (TextUtils.equals("xiaomi", Build.BRAND.toLowerCase())) {
                // On a xiaomi-brand device without this package, getPackageInfo throws
                // NameNotFoundException, which lands in the catch and yields false.
                val info = packageManager.getPackageInfo("com.xiaomi.xmsf", PackageManager.GET_SERVICES)
                if (info != null && info.versionCode >= 105) {
                    Log.i("", "[AMS]MiPushRegister checkDevice flag=true")
                    return true
                }
            }
        } catch (e: Throwable) {
            Log.e("", "MiPushRegistar checkDevice error=" + e)
        }

        Log.i("", "[AMS]MiPushRegister checkDevice flag=false")
        return false
    }

    fun register(appContext: Context, XIAOMI_ID: String, XIAOMI_KEY: String): String? {
        try {
            if (!shouldInit(appContext)) {
                Log.e("", "register not in main process, return")
                return null
            }
            MiPushClient.registerPush(appContext, XIAOMI_ID, XIAOMI_KEY)
            val regId = MiPushClient.getRegId(appContext)
            MiPushClient.setUserAccount(appContext, "com.privezo.quank", "com.privezo.quank")
            return regId
        } catch (e: Throwable) {
            Log.e("", "Fail to register mipush", e)
            return null
        }

    }
}
