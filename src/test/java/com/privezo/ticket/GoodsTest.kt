/*
 * Robolectric tests of the goods screens against the stub server. They cover the detail screen's
 * name, split price, coupon area, asynchronously filled pictures, copy, share and order actions,
 * and signing in from it. They also cover the order web page's settings, paid-order capture, SSL,
 * link and back handling and its refusal of missing links, and the H5 page's token cookie,
 * JavaScript bridge and back behaviour. Activities start through AppTest, and network answers are
 * awaited with waitUntil.
 */
package com.privezo.ticket

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Paint
import android.net.http.SslCertificate
import android.net.http.SslError
import android.view.View
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import com.privezo.ticket.activity.BaseActivity
import com.privezo.ticket.activity.GoodsCouponActivity
import com.privezo.ticket.activity.GoodsDetailActivity
import com.privezo.ticket.activity.PublicLayoutActivity
import com.privezo.ticket.util.Constant
import com.privezo.ticket.util.InterfaceForH5
import kotlinx.android.synthetic.main.goods_detail.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GoodsTest : AppTest() {
    /**
     * itemId is 56286249 followed by the goods id, so detail(1003) opens item 562862491003; the
     * helper returns only after the server's name has filled the name field.
     */
    private fun detail(id: Long) = start(GoodsDetailActivity::class.java, Intent().putExtra("goodsId", id).putExtra("itemId", "56286249$id"))
        .also { d -> waitUntil("goods") { d.goods_detail_name.text.isNotEmpty() } }

    @Test
    fun detailShowsTheGoodsAndItsPicturesSharesCopiesAndOrders() {
        login()
        val d = detail(1003)
        assertEquals("韩版宽松显瘦针织连衣裙", d.goods_detail_name.text)
        // The price is split into an integer part that keeps the dot and a two-digit decimal part:
        // 44.00 shows as "44." and "00".
        assertEquals("44." to "00", d.goods_price_int.text to d.goods_price_dec.text)
        // The original price is struck through by setting the paint flag.
        assertTrue(d.goods_org_price.paint.flags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        // Goods 1003 has a coupon, so the coupon area shows and the combined coupon-and-order
        // button hides; goods 1004 below shows the reverse.
        assertEquals(View.VISIBLE to View.GONE, d.coupon_area.visibility to d.coupon_and_order.visibility)
        val box = d.channel_scroll_view.getChildAt(0) as RelativeLayout
        // Pictures are added asynchronously, and this goods is expected to end up with three of
        // them in the box.
        waitUntil("pictures") { box.childCount == 3 }
        // The test scrolls the second picture into view before waiting for it to get a drawable.
        d.channel_scroll_view.scrollTo(0, box.getChildAt(1).top)
        waitUntil("picture loaded") { (box.getChildAt(1) as ImageView).drawable != null }
        d.copy.performClick()
        waitUntil("copy") { toast() == "复制成功,快分享给好友吧" }
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text
        // The copied text ends with the site link carrying the item id and the uid 10001 of the
        // logged-in stub user.
        assertTrue(clip.endsWith("\n" + Constant.WEB_SITE + "?itemId=562862491003&uid=10001"))
        // userId is saved asynchronously, and the share text built next is expected to contain it.
        waitUntil("user id") { BaseActivity.getSharePreference(app, "userId") == "10001" }
        d.share.performClick()
        val share = nextIntent()
        // Sharing goes through a chooser, and the wrapped intent carries the text.
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertTrue(share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains("userId=10001&itemId=562862491003"))
        d.make_order.performClick()
        // Ordering starts a screen whose orderUrl extra is the server's order page for this item.
        assertEquals(server.baseUrl() + "h5/order.html?id=562862491003", nextIntent().getStringExtra("orderUrl"))
        // The click is expected to throw a RuntimeException, yet by then an intent for the
        // server's coupon page has been recorded and is read next.
        assertThrows(RuntimeException::class.java) { d.get_coupon.performClick() }
        assertEquals(server.baseUrl() + "h5/coupon.html?id=562862491003", nextIntent().dataString)
        val noCoupon = detail(1004)
        assertEquals(View.GONE to View.VISIBLE, noCoupon.coupon_area.visibility to noCoupon.coupon_and_order.visibility)
        noCoupon.coupon_and_order.performClick()
        // Without a coupon, the combined button opens GoodsCouponActivity.
        assertEquals(GoodsCouponActivity::class.java.name, nextIntent().component!!.className)
    }

    @Test
    fun detailSignsInWithTaobao() {
        // Calls the detail screen's own login(), which this test has no openId preferences for,
        // and waits for isLoggedIn to turn true.
        detail(1004).login()
        waitUntil("login") { BaseActivity.isLoggedIn(app) }
    }

    @Test
    fun orderPageLoadsSavesPaidOrdersAndRefusesWhatIsUnsafe() {
        login()
        val url = server.baseUrl() + "h5/order.html?id=1"
        // The screen takes both orderUrl and goodsUrl; the last assertions show that a missing
        // orderUrl or a blank goodsUrl makes it finish at once.
        val order = start(GoodsCouponActivity::class.java, Intent().putExtra("orderUrl", url).putExtra("goodsUrl", url))
        val web = order.findViewById<WebView>(R.id.goods_coupon)
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)
        val client = shadowOf(web).webViewClient
        // Finishing a paysuc.html page with orderIds=123 must make the stub server list 123 among
        // user 10001's temp orders.
        client.onPageFinished(web, "https://m.example/paysuc.html?orderIds=123&x=1")
        waitUntil("temp order") { server.tempOrders(10001).contains("123") }
        var cancelled = false
        // For an untrusted certificate, the handler must be cancelled rather than allowed to
        // proceed.
        client.onReceivedSslError(web, object : SslErrorHandler() {
            override fun cancel() { cancelled = true }
        }, SslError(SslError.SSL_UNTRUSTED, SslCertificate("a", "b", "c", "d"), url))
        assertTrue(cancelled)
        assertTrue(client.shouldOverrideUrlLoading(web, "tbopen://item"))
        assertFalse(client.shouldOverrideUrlLoading(web, url + "&page=2"))
        shadowOf(web).setCanGoBack(true)
        // While the WebView has history, back steps back one page instead of closing; close
        // finishes the screen.
        click(order, R.id.back)
        assertEquals(1, shadowOf(web).goBackInvocations)
        click(order, R.id.close)
        assertTrue(order.isFinishing)
        assertTrue(start(GoodsCouponActivity::class.java, Intent().putExtra("goodsUrl", url)).isFinishing)
        // The missing-orderUrl case also shows the 获取数据失败 toast.
        assertEquals("获取数据失败", toast())
        assertTrue(start(GoodsCouponActivity::class.java, Intent().putExtra("orderUrl", url).putExtra("goodsUrl", " ")).isFinishing)
    }

    @Test
    fun h5PageSendsTheTokenBridgesScriptAndLogsInFirst() {
        val url = server.baseUrl() + "h5/redpack.html"
        val intent = Intent().putExtra("url", url).putExtra("needLogin", true)
        val first = start(PublicLayoutActivity::class.java, intent)
        // With needLogin and nobody logged in, the page is not loaded at all, and the test waits
        // for the login to complete before starting the page again.
        assertNull(shadowOf(first.findViewById<WebView>(R.id.pb_webview)).lastLoadedUrl)
        waitUntil("login") { BaseActivity.isLoggedIn(app) }
        val page = start(PublicLayoutActivity::class.java, intent)
        val web = page.findViewById<WebView>(R.id.pb_webview)
        val token = BaseActivity.getSharePreference(app, "token")
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        // The token is set as a cookie for the page's URL; a different host opened from the page
        // receives none.
        assertEquals("token=$token", CookieManager.getInstance().getCookie(url))
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://other.example/page")
        assertNull(CookieManager.getInstance().getCookie("https://other.example/page"))
        val pick = Intent(Intent.ACTION_PICK)
        // A cancelled activity result has to leave the page working, and the bridge still returns
        // the stored token afterwards.
        page.startActivityForResult(pick, 1)
        shadowOf(page).receiveResult(pick, Activity.RESULT_CANCELED, null)
        assertEquals(token, (shadowOf(web).getJavascriptInterface("InterfaceForH5") as InterfaceForH5).getToken())
        shadowOf(web).setCanGoBack(true)
        page.onBackPressed()
        // Back goes back through WebView history while it can, and finishes the activity only when
        // it cannot.
        assertEquals(1 to false, shadowOf(web).goBackInvocations to page.isFinishing)
        shadowOf(web).setCanGoBack(false)
        page.onBackPressed()
        assertTrue(page.isFinishing)
    }
}
