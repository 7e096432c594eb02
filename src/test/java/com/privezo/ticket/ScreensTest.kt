/*
 * Drives several screens under Robolectric and checks what they show: discover channels and their
 * goods, the wallet summary and rebates, notifications with paging and pull-to-refresh, the
 * recommendation code and QR page, binding a phone number and a recommender and editing the
 * nickname, and the about page. Helpers read the data rows behind a list, load a list's next page,
 * and read or type view text by id. Tests that need a signed-in user call login() first and use
 * me() to read that user back from the server.
 */
package com.privezo.ticket

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.AbsListView
import android.widget.EditText
import android.widget.HeaderViewListAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.privezo.ticket.activity.AboutUsActivity
import com.privezo.ticket.activity.BaseListActivity
import com.privezo.ticket.activity.DiscoverActivity
import com.privezo.ticket.activity.DiscoverListActivity
import com.privezo.ticket.activity.MineEditActivity
import com.privezo.ticket.activity.MineEditRecommendActivity
import com.privezo.ticket.activity.MineEditTelActivity
import com.privezo.ticket.activity.MineNotifyActivity
import com.privezo.ticket.activity.MineRecomActivity
import com.privezo.ticket.activity.QrCodeActivity
import com.privezo.ticket.activity.RebateActivity
import com.privezo.ticket.activity.WalletActivity
import com.privezo.ticket.model.Channel
import com.privezo.ticket.model.Notification
import com.privezo.ticket.model.Rebate
import com.privezo.ticket.model.User
import com.privezo.ticket.util.Constant
import com.privezo.ticket.util.api
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScreensTest : AppTest() {
    /**
     * Runs the user call synchronously on the test thread and unwraps body().value. A missing body
     * throws a NullPointerException, which fails the test.
     */
    private fun me(): User = app.api().user.execute().body()!!.value

    private fun rows(list: ListView): List<Any> {
        // These lists carry extra header or footer views, so only the wrapped adapter's items are
        // counted as data rows. Before an adapter is set this returns an empty list, so wait
        // conditions simply stay false. Any adapter that is not a HeaderViewListAdapter throws
        // ClassCastException.
        val adapter = (list.adapter as HeaderViewListAdapter?)?.wrappedAdapter ?: return listOf()
        return (0 until adapter.count).map { adapter.getItem(it) }
    }

    /**
     * The loading footer's text is how the tests tell whether more pages may follow; "没有更多了" means
     * nothing more.
     */
    private fun footer(a: BaseListActivity<*>) = a.findViewById<TextView>(R.id.tv_loading).text.toString()

    /**
     * Robolectric does no real scrolling. So this selects the last position, lets layout run, and
     * then hands the list's own scroll listener an idle state, as if the user had stopped at the
     * bottom.
     */
    private fun nextPage(list: ListView) {
        list.setSelection(list.count - 1)
        idle()
        shadowOf(list).onScrollListener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
    }

    private fun text(a: android.app.Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun type(a: android.app.Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    @Test
    fun discoverShowsChannelsInOrderAndOpensTheirGoods() {
        val discover = start(DiscoverActivity::class.java)
        val first = discover.findViewById<ImageView>(R.id.channel1)
        // Channels arrive asynchronously, so the wait lasts until the first image has both a click
        // listener and a drawable.
        waitUntil("channels") { first.hasOnClickListeners() && first.drawable != null }
        assertTrue(discover.findViewById<View>(R.id.channel_sp1_4).hasOnClickListeners())
        first.performClick()
        // The click only records the intent, so the Channel it carries is read back from the
        // intent's serializable extra.
        val channel = nextIntent().getSerializableExtra("channel") as Channel
        assertEquals(1 to 1, channel.type to channel.sort)
        // The goods screen is started by hand with the captured channel, because Robolectric does
        // not launch activities from recorded intents.
        val goods = start(DiscoverListActivity::class.java, Intent().putExtra("channel", channel))
        val list = goods.findViewById<ListView>(R.id.list)
        // Three rows with the "no more" footer means the whole channel fits in one page.
        waitUntil("goods") { rows(list).size == 3 && footer(goods) == "没有更多了" }
    }

    @Test
    fun walletAndRebatesShowTheUsersOwnRecords() {
        login()
        val wallet = start(WalletActivity::class.java)
        // The summary arrives from the server, so the test waits for the exact total rather than
        // reading it once.
        waitUntil("summary") { text(wallet, R.id.total_interest) == "76.44" }
        val rebates = start(RebateActivity::class.java)
        val list = rebates.findViewById<ListView>(R.id.list)
        waitUntil("rebates") { rows(list).size == 10 }
        assertTrue(rows(list).all { (it as Rebate).goodsName != null })
    }

    @Test
    fun notificationsPageRefreshAndNeedTheUser() {
        login()
        val notify = start(MineNotifyActivity::class.java, Intent().putExtra("user", me()))
        val list = notify.findViewById<ListView>(R.id.notify_list)
        waitUntil("notifications") { rows(list).size == 10 }
        assertTrue(texts(list).contains("您的返利已到账，请在我的返利中查看。"))
        nextPage(list)
        // The first page holds 10 rows and the second adds 2, giving 12. The footer then switches
        // to "no more".
        waitUntil("last page") { rows(list).size == 12 && footer(notify) == "没有更多了" }
        // PtrFrameLayout exposes no getter for its handler. The next line therefore reads the
        // private mPtrHandler field by reflection and calls onRefreshBegin directly, which
        // simulates a pull-down.
        val frame = notify.findViewById<PtrFrameLayout>(R.id.ptr_frame)
        (PtrFrameLayout::class.java.getDeclaredField("mPtrHandler").apply { isAccessible = true }.get(frame) as PtrHandler).onRefreshBegin(frame)
        // A refresh must replace the 12 paged rows with the first page again: 10 rows whose first
        // entry has the expected creation time.
        waitUntil("refresh") { rows(list).size == 10 && (rows(list)[0] as Notification).createTime == "2024-02-07 20:17:00" }
        // With no user extra the screen finishes at once and toasts "获取数据失败" (failed to get data).
        assertTrue(start(MineNotifyActivity::class.java).isFinishing)
        assertEquals("获取数据失败", toast())
    }

    @Test
    fun recommendationsShowCodeAndCountAndOpenTheQrPage() {
        login()
        val user = me()
        val recom = start(MineRecomActivity::class.java, Intent().putExtra("user", user))
        // The code is compared as text, and the count as its string form, against the user read
        // from the server.
        assertEquals(user.recommendCode to user.recommendCount.toString(), text(recom, R.id.recom_code) to text(recom, R.id.recom_count))
        click(recom, R.id.recom_qrcode)
        // The QR page is started with the intent that the click recorded.
        val qr = start(QrCodeActivity::class.java, nextIntent())
        // The loaded URL is the share constant with 10001 appended, so this check depends on the
        // default login's data.
        assertEquals(Constant.H5_SHARE_QRCODE + "10001", shadowOf(qr.findViewById<WebView>(R.id.qr_webview)).lastLoadedUrl)
        assertEquals(user.nickName, qr.title)
        assertTrue(start(MineRecomActivity::class.java).isFinishing)
    }

    @Test
    fun newUserBindsPhoneAndRecommenderAndEditsNickname() {
        // This login gives a user with no phone number or recommender yet, so the bind screens
        // accept input.
        login("tb_new_user")
        val tel = start(MineEditTelActivity::class.java)
        click(tel, R.id.send_code)
        // Sending with an empty phone field is refused locally with "请输入手机号" (enter phone number).
        assertEquals("请输入手机号", toast())
        type(tel, R.id.tel, "13912345678")
        click(tel, R.id.send_code)
        waitUntil("code") { toast() == "验证码已发送" }
        // The verification code is taken from the test server, which issued it for this number.
        type(tel, R.id.verify_code, server.codeFor("13912345678"))
        click(tel, R.id.bind)
        // The screen finishing is the only sign of success that the test waits for.
        waitUntil("bound") { tel.isFinishing }
        assertEquals("13912345678", me().tel)
        val recommend = start(MineEditRecommendActivity::class.java)
        type(recommend, R.id.recommend_code, "QK5T9C")
        click(recommend, R.id.bind)
        waitUntil("recommender") { recommend.isFinishing }
        // Binding the same code a second time on a fresh screen is refused with "邀请码无效" (invalid
        // invite code). The pid checked next shows that the first binding still holds.
        click(start(MineEditRecommendActivity::class.java).also { type(it, R.id.recommend_code, "QK5T9C") }, R.id.bind)
        waitUntil("refused") { toast() == "邀请码无效" }
        assertEquals(10002L, me().pid)
        val edit = start(MineEditActivity::class.java)
        // The edit screen fills the nickname field asynchronously, so the test waits until the
        // field matches the server's value.
        waitUntil("nickname") { text(edit, R.id.nick_name) == me().nickName }
        type(edit, R.id.nick_name, "新昵称")
        click(edit, R.id.save)
        waitUntil("saved") { edit.isFinishing }
        assertEquals("新昵称", me().nickName)
    }

    @Test
    fun aboutShowsVersionAndWeChat() {
        val about = start(AboutUsActivity::class.java)
        assertEquals("版本 2.2.5", text(about, R.id.version))
        // The WeChat line comes from the server, while the version line is already set when the
        // screen starts.
        waitUntil("weChat") { text(about, R.id.link_weChat) == "客服微信：quanke_service" }
        click(about, R.id.back_btn)
        assertTrue(about.isFinishing)
    }
}
