/*
 * Shows the web page given by the "url" extra, with JavaScript enabled. The screen title is the
 * nickname of the optional "user" extra, or the app name when that extra or its nickname is null.
 */
package com.privezo.ticket.activity

import android.os.Bundle
import android.webkit.WebView
import com.privezo.ticket.R
import com.privezo.ticket.model.User

/**
 * The share-QR page of a url (extras url, user).
 */
class QrCodeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qr_code)
        fillData()
    }

    override fun fillData() {
        val url = intent.getStringExtra("url")
        val user = intent.getSerializableExtra("user") as User?
        title = user?.nickName ?: getString(R.string.app_name)
        val webView = findViewById(R.id.qr_webview) as WebView
        // JavaScript is turned on before loadUrl, so the page's scripts run from the first load.
        webView.settings.javaScriptEnabled = true
        webView.loadUrl(url)
    }

    override fun setListener() {
    }

    override fun setupView() {
    }
}
