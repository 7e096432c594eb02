/*
 * Robolectric tests of the home screen and its side menu. They cover the recommended goods list
 * and its detail link, menu toggling with its background alpha, the search, wallet and red-pack
 * entries, and income after login. They also cover dropping a token the server no longer knows,
 * and the menu's user view, whose entries act differently when logged in or out.
 */
package com.privezo.ticket

import android.widget.ListView
import android.widget.TextView
import com.privezo.ticket.activity.BaseActivity
import com.privezo.ticket.activity.GoodsDetailActivity
import com.privezo.ticket.activity.LoginActivity
import com.privezo.ticket.activity.MainActivity
import com.privezo.ticket.activity.MineNotifyActivity
import com.privezo.ticket.activity.MineRecomActivity
import com.privezo.ticket.activity.PublicLayoutActivity
import com.privezo.ticket.activity.SearchActivity
import com.privezo.ticket.activity.WalletActivity
import com.privezo.ticket.model.CommonPrefs
import com.privezo.ticket.model.User
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest : AppTest() {
    private fun main(): MainActivity = start(MainActivity::class.java)

    /**
     * Class name of the next recorded start; reading it consumes that start.
     */
    private fun started() = nextIntent().component!!.className

    @Test
    fun homeShowsRecommendedGoodsMenuAndEntries() {
        val main = main()
        val goods = main.findViewById<ListView>(R.id.goods_list)
        // The stub server's list holds six goods, and the first is goods 1001.
        waitUntil("goods") { goods.adapter != null && goods.adapter.count == 6 }
        goods.getChildAt(0).performClick()
        val detail = nextIntent()
        assertEquals(GoodsDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(1001L, detail.getLongExtra("goodsId", 0))
        main.slidingMenu.toggle()
        assertTrue(main.slidingMenu.isMenuShowing)
        // The menu background is fully transparent (alpha 0) while the menu shows and opaque (255)
        // after back has closed it; back closes the menu rather than leaving the screen.
        assertEquals(0, main.menu.background.alpha)
        main.onBackPressed()
        assertFalse(main.slidingMenu.isMenuShowing)
        assertEquals(255, main.menu.background.alpha)
        main.search.performClick()
        assertEquals(SearchActivity::class.java.name, started())
        main.income_title.performClick()
        assertEquals(WalletActivity::class.java.name, started())
        // showRedpack becomes true only after the settings answer arrives, so the red-pack entry
        // is clicked on a MainActivity started afterwards.
        waitUntil("settings") { CommonPrefs.showRedpack }
        val again = main()
        again.findViewById<TextView>(R.id.redpack).performClick()
        val redpack = nextIntent()
        assertEquals(PublicLayoutActivity::class.java.name, redpack.component!!.className)
        assertEquals(server.baseUrl() + "h5/redpack.html", redpack.getStringExtra("url"))
        // The red-pack page opens in PublicLayoutActivity with needLogin set to true.
        assertTrue(redpack.getBooleanExtra("needLogin", false))
    }

    @Test
    fun loginPostsAuthedAndHomeShowsIncome() {
        // An activity that was created and then destroyed must no longer be registered with
        // EventBus; this is checked at the end, after the login.
        val closed = Robolectric.buildActivity(MainActivity::class.java).setup().destroy().get()
        val main = main()
        login()
        // Income shows the total to three decimals, 76.440, once login has finished.
        waitUntil("income") { main.income.text == "累计收益76.440" }
        assertFalse(EventBus.getDefault().isRegistered(closed))
    }

    @Test
    fun tokenTheServerNoLongerKnowsIsCleared() {
        // A token the stub server does not know; after MainActivity starts, the app must drop it.
        BaseActivity.setSharePreference(app, "token", "stale")
        main()
        // The looper clock is advanced by 3 s before polling, so delayed work has had its chance
        // to run.
        idle(3000)
        waitUntil("token cleared") { !BaseActivity.isLoggedIn(app) }
    }

    @Test
    fun sideMenuShowsTheUserAndOpensEntriesByState() {
        val main = main()
        main.findViewById<android.view.View>(R.id.mine_avatar).performClick()
        // While logged out, the avatar leads to LoginActivity.
        assertEquals(LoginActivity::class.java.name, started())
        login()
        val menu = main()
        // A MainActivity started after login shows the stub user's name.
        waitUntil("user") { menu.findViewById<TextView>(R.id.username).text == "淘宝用户1001" }
        menu.findViewById<android.view.View>(R.id.recom).performClick()
        val recom = nextIntent()
        assertEquals(MineRecomActivity::class.java.name, recom.component!!.className)
        // The recommendation screen receives the User as a Serializable extra with id 10001.
        assertEquals(10001L, (recom.getSerializableExtra("user") as User).id)
        menu.findViewById<android.view.View>(R.id.notify).performClick()
        assertEquals(MineNotifyActivity::class.java.name, started())
        menu.findViewById<android.view.View>(R.id.logout).performClick()
        assertEquals(LoginActivity::class.java.name, started())
        // Logout clears the login state at once, while the menu's name changes to 未登录 only later.
        assertFalse(BaseActivity.isLoggedIn(app))
        waitUntil("logout") { menu.findViewById<TextView>(R.id.username).text == "未登录" }
    }
}
