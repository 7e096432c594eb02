/*
 * Hosts one WebView that loads the page passed in the "url" extra, with an optional login check
 * first. load turns on JavaScript, exposes an InterfaceForH5 bridge to the page and syncs the
 * stored token as a cookie before loading. It syncs the cookie again for each same-host
 * navigation. Back steps through the WebView history, and only when none is left does it tear the
 * WebView down and close the screen.
 */
package com.privezo.ticket.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import com.ali.auth.third.ui.context.CallbackContext
import com.privezo.ticket.R
import com.privezo.ticket.util.InterfaceForH5
import com.privezo.ticket.util.StringUtils

class PublicLayoutActivity : BaseActivity() {

    private var pb_webview: WebView? = null

    private var backBtn: LinearLayout? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every activity result goes to the Ali auth SDK's CallbackContext; super is not called.
        CallbackContext.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.public_layout)
        setupView()
        setListener()
        fillData()
    }

    override fun onBackPressed() {

        // With no history left the WebView is cleared and destroyed before the activity closes;
        // otherwise back only moves one page back inside the WebView.
        if (pb_webview != null && !pb_webview!!.canGoBack()) {
            pb_webview!!.removeAllViews()
            pb_webview!!.tag = null
            pb_webview!!.clearHistory()
            pb_webview!!.destroy()
            super.onBackPressed()
            finish()
        } else {
            pb_webview?.goBack()
        }
    }

    override fun fillData() {
        val extras = intent.extras
        val url = extras.getSerializable("url")!!.toString()
        if (StringUtils.isEmpty(url)) {
            finish()
            return
        }
        // When needLogin is set, load runs as the block given to mustLogin instead of straight
        // away.
        if (extras.getBoolean("needLogin")) {
            mustLogin {
                load(url)
            }
        } else {
            load(url)
        }

    }

    private fun load(url: String) {
        WebView.setWebContentsDebuggingEnabled(false)
        val webSettings = pb_webview!!.settings
        // 让webview支持js
        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.defaultTextEncodingName = "UTF-8"
        // 绑定接口
        pb_webview!!.addJavascriptInterface(InterfaceForH5(this), "InterfaceForH5")
        // The token goes only to the host of the page that the app opened.
        val host = Uri.parse(url).host
        pb_webview!!.webViewClient = object : WebViewClient() {
            // Returning false lets the WebView follow the link itself, so the override only adds
            // the cookie sync: a same-host link gets the token again, and a link to another host
            // does not.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (Uri.parse(url).host == host) synCookies(this@PublicLayoutActivity, url, "token=" + getSharePreference("token"))
                return false
            }
        }
        // The cookie is synced before loadUrl, ahead of the first request.
        synCookies(this, url, "token=" + getSharePreference("token"))
        pb_webview!!.loadUrl(url)

    }

    override fun setListener() {
        backBtn!!.setOnClickListener { finish() }

    }

    override fun setupView() {
        pb_webview = findViewById(R.id.pb_webview) as WebView
        backBtn = findViewById(R.id.back_btn) as LinearLayout
    }

}
