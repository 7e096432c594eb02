/*
 * Application entry point that sets up app-wide SDKs and settings when the process starts. Kotpref
 * is initialised first because the delayed settings callback writes CommonPrefs, and the Taobao
 * trade SDK then starts asynchronously. Two delayed blocks follow: at 1000 ms the server settings
 * fetch stores the H5 flag, and at 3000 ms ShareSDK starts and push registration picks MiPush on
 * qualifying Xiaomi devices or Umeng otherwise. A KeepService start ends onCreate.
 */
package com.privezo.ticket.application

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import cn.sharesdk.framework.ShareSDK
import com.alibaba.baichuan.android.trade.AlibcTradeSDK
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback
import com.chibatching.kotpref.Kotpref
import com.pawegio.kandroid.runDelayed
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent
import com.privezo.ticket.activity.BaseActivity
import com.privezo.ticket.mi.MiPushRegister
import com.privezo.ticket.model.CommonPrefs
import com.privezo.ticket.service.KeepService
import com.privezo.ticket.util.api
import com.privezo.ticket.util.execute

class App : Application() {

    private fun taobaoThirdLoginInit() {
        AlibcTradeSDK.asyncInit(this, object : AlibcTradeInitCallback {
            override fun onFailure(code: Int, msg: String) {

            }

            override fun onSuccess() {
            }
        })
    }

    fun context(): Context = applicationContext;

    override fun onCreate() {
        super.onCreate();
        Log.e("app:", "apponCreate")
        Kotpref.init(this)
        taobaoThirdLoginInit()

        // Queued for 3000 ms, so it runs after the 1000 ms settings fetch below rather than inline
        // in onCreate.
        runDelayed(3000) {
            //sharesdk
            ShareSDK.initSDK(applicationContext, "YOUR_SHARESDK_APP_KEY")

            // Xiaomi devices use MiPush, all others fall back to Umeng push
            if (MiPushRegister.checkDevice(applicationContext)) {
                MiPushRegister.register(applicationContext, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY")
            } else {
                // Umeng failures are logged and swallowed so they cannot escape the delayed block.
                try {
                    umengPushRegister()
                } catch (e: Exception) {
                    Log.i("ext lib", e.localizedMessage)
                }
            }

        }

        runDelayed(1000) {
            try {
                val call = api().settings()
                // When the result value or its useH5 field is null, the flag is stored as false.
                call.execute({ result ->
                    CommonPrefs.useH5 = result.value?.useH5 ?: false
                })

            } catch (e: Exception) {
                Log.i("ext lib", e.localizedMessage)
            }

        }

        // Runs on every process start, right after both delayed tasks are queued and before either
        // of them fires.
        startService(Intent(this, KeepService::class.java))
    }

    fun umengPushRegister() {
        val mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setDebugMode(false)
        // Strips the last two dot-separated segments of the class name, so
        // "com.privezo.ticket.application.App" becomes "com.privezo.ticket".
        mPushAgent.setResourcePackageName(javaClass.name.substringBeforeLast(".").substringBeforeLast("."))
        mPushAgent.register(object : IUmengRegisterCallback {
            override fun onSuccess(deviceToken: String) {
                Log.i("deviceToken:", deviceToken)
                // The token is saved with a device label built as BRAND-MODEL from Build.
                BaseActivity.saveDeviceInfo(applicationContext, deviceToken, "${Build.BRAND}-${Build.MODEL}")
            }

            override fun onFailure(s: String, s1: String) {
                Log.i("mPushAgent.reg Failure:", "$s,$s1")
            }
        });
    }


}
