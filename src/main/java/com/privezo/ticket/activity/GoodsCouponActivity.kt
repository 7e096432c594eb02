/*
 * Shows an order web page in a WebView and reports a completed payment back to the server.
 * fillData reads orderUrl and goodsUrl from the launching extras, configures the WebView, and
 * installs a client that watches each finished page for a payment-success URL, pulling the numeric
 * orderIds value out of it and passing it to saveTempOrder through api() and execute. onCreate
 * calls setupView, setListener and fillData in that order, so the nullable view fields are bound
 * before the listeners and the loading code dereference them with !!. Both the hardware back key
 * and the on-screen back button step back through WebView history before leaving the screen, and
 * close always finishes at once.
 */
package com.privezo.ticket.activity

import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.WindowManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import com.privezo.ticket.R
import com.privezo.ticket.util.api
import com.privezo.ticket.util.execute
import java.util.regex.Pattern

class GoodsCouponActivity : BaseActivity() {
    private var goods_coupon: WebView? = null
    private var close: LinearLayout? = null
    private var back: LinearLayout? = null
    private var goods_coupon_title_name: TextView? = null
    override fun fillData() {
        val bundle = intent.extras
        // The screen closes with a toast when the extras hold no orderUrl entry; the blank check
        // further down also finishes when either URL is empty, so a page only loads when both are
        // present.
        if (bundle?.getSerializable("orderUrl") == null) {
            showToast("获取数据失败");
            finish();
            return;
        }
        val orderUrl = bundle.getString("orderUrl")
        val goodsUrl = bundle.getString("goodsUrl")
        // Pop-ups may open from script; from API 21 secure pages load no plain-http resources.
        goods_coupon!!.settings.javaScriptEnabled = true
        goods_coupon!!.settings.javaScriptCanOpenWindowsAutomatically = true;
        if (Build.VERSION.SDK_INT >= 21) {
            goods_coupon!!.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        goods_coupon!!.webChromeClient = WebChromeClient()
        goods_coupon!!.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                if (url.contains("paysuc.html?")) {
                    Log.i("onPageFinished", url)
                    // Example: for a finished URL ending in paysuc.html?orderIds=12345&x=1, find()
                    // matches and group(1) is "12345"; only the first run of digits after
                    // orderIds= is taken.
                    val pattern = Pattern.compile("orderIds=(\\d+)")
                    val matcher = pattern.matcher(url)
                    if (matcher.find()) {
                        val orderId = matcher.group(1)
                        val call = api().saveTempOrder(orderId)
                        // The success callback does nothing, and a failure is only logged with the
                        // order id, so the page keeps running whatever the server answers.
                        call.execute({
                        }, { _, _ ->
                            Log.e("保存临时订单出错", orderId);
                        })
                    }
                }
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // Refuse pages whose certificate fails validation
                handler.cancel()
            }

            override fun onLoadResource(view: WebView, url: String) {
                super.onLoadResource(view, url)
                Log.i("onLoadResource", url)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                Log.i("shouldOverrideUrl", url)
                // Returning true tells the WebView the URL was handled, so any scheme other than
                // http or https is dropped and nothing loads.
                if (!(url.startsWith("http:") || url.startsWith("https:"))) {
                    return true
                }
                view.loadUrl(url)
                return false
            }
        }
        if (orderUrl.isNullOrBlank() || goodsUrl.isNullOrBlank()) {
            finish()
            return
        }
        goods_coupon!!.loadUrl(orderUrl)
    }

    override protected fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        setContentView(R.layout.goods_coupon)
        // setupView binds the fields that setListener and fillData then use with !!, so this order
        // must hold.
        setupView()
        setListener()
        fillData()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        Log.i("backUrl:", goods_coupon!!.url ?: "");
        val backUrl = goods_coupon!!.url ?: "";
        // On item or detail pages the back key skips the history check and goes straight to the
        // default handling.
        if (backUrl.contains("/detail.htm?") || backUrl.contains("/item.htm?")) {

        } else {
            // Elsewhere, back moves to the previous WebView page and consumes the event; with no
            // history left the default handling applies.
            if (keyCode == KeyEvent.KEYCODE_BACK) {//点击返回按钮的时候判断有没有上一页
                if (goods_coupon!!.canGoBack()) {
                    goods_coupon!!.goBack()
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun setListener() {
        back!!.setOnClickListener {
            Log.i("backUrl:", goods_coupon!!.url ?: "");
            // Tapping back steps through page history and finishes only when the WebView has
            // nowhere left to go back to.
            if (goods_coupon!!.canGoBack()) {
                goods_coupon!!.goBack()
            } else {
                finish()
            }
        }
        close!!.setOnClickListener {
            finish()
        }
    }

    override fun setupView() {
        // These casts throw if the layout lacks a view with the matching id or type.
        goods_coupon_title_name = findViewById(R.id.goods_coupon_title_name) as TextView
        goods_coupon = findViewById(R.id.goods_coupon) as WebView
        back = findViewById(R.id.back) as LinearLayout
        close = findViewById(R.id.close) as LinearLayout


    }
}
