/*
 * Base class for the app's activities: each instance registers with BaseActivityManager in
 * onCreate and leaves it in onDestroy, reports resume and pause to the analytics agent, and gets
 * helpers for toasts, sharing, the keyboard and a shared "setting" preferences file. A user counts
 * as logged in when that file holds a non-empty "token". mustLogin runs its block only when that
 * token exists and the Alibc session is active; otherwise it opens the Alibc login. A successful
 * login sends the session profile to thirdLogin, stores the returned token and posts AuthedEvent.
 * The companion helpers take any Context, so code outside activities can share the same
 * preferences, sync WebView cookies, send device info and classify Retrofit responses.
 */
package com.privezo.ticket.activity

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.widget.Toast

import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.onekeyshare.OnekeyShare

import com.alibaba.baichuan.trade.biz.login.AlibcLogin
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback
import com.pawegio.kandroid.runDelayed
import com.umeng.analytics.MobclickAgent
import com.umeng.message.PushAgent
import com.privezo.ticket.R
import com.privezo.ticket.base.BaseActivityManager
import com.privezo.ticket.base.model.BaseResult
import com.privezo.ticket.mi.MiPushRegister
import com.privezo.ticket.model.AuthedEvent
import com.privezo.ticket.model.User
import com.privezo.ticket.util.Once
import com.privezo.ticket.util.api
import com.privezo.ticket.util.execute
import com.privezo.ticket.util.safeToast

import java.io.IOException

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.inputMethodManager

import retrofit2.Response

abstract class BaseActivity : Activity() {

    /**
     * 标示用于保存执行一次性事件的行为
     */
    protected val once: Once = Once()

    /**
     * Assigned only in mustLogin, right before login() may run; login dereferences it with !!, so
     * login must be reached through mustLogin.
     */
    private var bcLogin: AlibcLogin? = null

    protected fun isLoggedIn():Boolean = isLoggedIn(this)

    /**
     * Both checks must pass. For example, a stored token with an expired Alibc session shows the
     * login screen, and the block is not queued to run after that login succeeds.
     */
    protected fun mustLogin(block:() -> Unit){
        bcLogin = AlibcLogin.getInstance()
        if(isLoggedIn(this) && bcLogin!!.isLogin){
           block()
            return
        }
        login()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pairing pushActivity here with popActivity in onDestroy keeps the manager's list
        // matching the live activities, which quitApplication relies on.
        BaseActivityManager.instance.pushActivity(this)
        PushAgent.getInstance(this).onAppStart(); // 友盟推送
    }

    override fun onDestroy() {
        super.onDestroy()
        BaseActivityManager.instance.popActivity(this)
    }

    /**
     * 执行一次性的事件，一般在 ui 初始化后执行
     */
    abstract fun fillData()

    /**
     * 调用此方法会初始化 view
     */
    abstract fun setupView()

    /**
     * 调用此方法为 view 设置事件
     */
    abstract fun setListener()

    fun showToast(text: String) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    /**
     * Reads the same "setting" file as the companion helpers; a key that was never written comes
     * back as an empty string.
     */
    fun getSharePreference(name: String): String {
        return getSharedPreferences("setting", Context.MODE_PRIVATE).getString(name, "")
    }

    fun setSharePreference(name: String, value: String) {
        setSharePreference(this, name, value)
    }

    /**
     * 显示分享的 UI
     */
    fun showShare(context: Context, text: String, title: String, url: String, imgUrl: String) {
        ShareSDK.initSDK(context)
        val oks = OnekeyShare()
        oks.disableSSOWhenAuthorize()
        // title标题
        oks.setTitle(title)
        oks.setTitleUrl(url)
        // text是分享文本
        oks.setText(text)
        // imageUrl是图片的网络路径
        oks.setImageUrl(imgUrl)
        oks.setUrl(url)
        // comment是我对这条分享的评论
        oks.setComment("我是测试评论文本")
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name))
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(url)
        // 啟動分享GUI
        oks.show(context)
    }

    fun hideKeyboard(view: View) {
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    public override fun onResume() {
        // Logs the concrete subclass name, not BaseActivity, on every resume.
        Log.i("ActivityName----->", javaClass.name)
        super.onResume()
        MobclickAgent.onResume(this)
    }

    public override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    public override fun onStop() {
        super.onStop()
    }

    private fun login(){
        bcLogin!!.showLogin(object : AlibcLoginCallback {
            override fun onSuccess(type: Int) {
                val session = bcLogin!!.session

                val user = User()
                user.nickName = session.nick
                user.tbThirdId = session.openId
                user.avatar = session.avatarUrl
                user.source = "taobao"
                user.applicationId = "com.privezo.quank"

                // Written by saveDeviceInfo; this is empty if no push token has been saved yet.
                user.pushToken = BaseActivity.getSharePreference(this@BaseActivity, "pushToken")
                Log.i("pushToken", user.pushToken)
                // A Xiaomi device gives "xiaomi-" plus the model; any other gives brand-model,
                // e.g. brand "samsung" and model "SM-G9" give "samsung-SM-G9".
                user.lastLoginDevice = if(MiPushRegister.checkDevice(this@BaseActivity)) "xiaomi-" + Build.MODEL else Build.BRAND + "-" + Build.MODEL
                // A successful thirdLogin stores the returned value under "token", which is the
                // key isLoggedIn checks, records "isThird", and tells the subscribers of AuthedEvent.
                api().thirdLogin(user).execute({
                    setSharePreference(this@BaseActivity, "token", it.value)
                    setSharePreference(this@BaseActivity, "isThird", "true")
                    EventBus.getDefault().post(AuthedEvent())
                })
            }

            override fun onFailure(code: Int, msg: String) {
               // On failure only the message is shown; no preference is changed.
               safeToast(this@BaseActivity,msg)
            }
        })
    }

    companion object {
        fun quitApplication() {
            // Closes every activity that the manager is tracking, which ends the app's visible UI.
            BaseActivityManager.instance.popAllActivity()
        }

        fun getSharePreference(context: Context, name: String): String {
            return context.getSharedPreferences("setting", Context.MODE_PRIVATE).getString(name, "")
        }

        fun setSharePreference(context: Context, name: String, value: String?) {
            val editor = context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
            // apply writes asynchronously; passing a null value removes the key instead of storing
            // it.
            editor.putString(name, value)
            editor.apply()
        }

        fun isLoggedIn(context: Context): Boolean {
            val token = getSharePreference(context, "token")
            // Any non-empty token counts as logged in; nothing here checks whether it is still
            // valid on the server.
            return "" != token
        }

        fun synCookies(context: Context, url: String, cookies: String) {
            CookieSyncManager.createInstance(context)
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            // Session cookies are cleared first, so the cookies given replace the old session for
            // the WebView.
            cookieManager.removeSessionCookie()
            cookieManager.setCookie(url, cookies)
            CookieSyncManager.getInstance().sync()
        }

        fun saveDeviceInfo(context: Context, pushToken:String, deviceName:String){
            setSharePreference(context,"pushToken",pushToken);
            // The push token is saved even when logged out, so a later login() can send it with
            // the user.
            if (!BaseActivity.isLoggedIn(context)) {
                return
            }
            // After 3000 ms the current user is fetched to get its id, then editUser sends that id
            // with the new device name and push token.
            runDelayed(3000L) {
                context.api().user.execute({
                    val user = User()
                    user.id = it.value.id
                    user.applicationId = "com.privezo.quank"
                    user.lastLoginDevice = deviceName
                    user.pushToken = pushToken
                    context.api().editUser(user).execute({})
                })
            }
        }

        fun isHttpFailed(response: Response<*>): Boolean {
            // Every status other than 200 counts as failed, including other 2xx codes such as 204.
            if (response.code() != 200) {
                try {
                    // Reading the error body can throw IOException; the catch logs the code and
                    // message without the body.
                    Log.e("response", "code:" + response.code() + ",message:" + response.message() + ",errorBody:" + response.errorBody()!!.string())
                } catch (e: IOException) {
                    Log.e("response", "code:" + response.code() + ",message:" + response.message())
                }

                return true
            }

            val body = response.body()
            // A 200 response whose body is a BaseResult with isSuccess false also fails; a null
            // body or any other body type counts as success.
            if (body is BaseResult) {
                if (!body.isSuccess) {
                    Log.i("response:", body.message)
                    return true
                }
            }

            return false
        }
    }
}
