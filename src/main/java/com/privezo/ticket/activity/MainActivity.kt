/*
 * Hosts the main screen inside a left sliding menu, with a MainFragment as content and a
 * LeftFragment as the menu. onCreate builds the menu and views, registers with EventBus and
 * fetches settings in the background into CommonPrefs. Each onResume calls fillData, which checks
 * the user endpoint and, when logged in, shows the summary's total interest in the income view; an
 * AuthedEvent triggers the same summary refresh. mSlidingMenu is set only in initSlidingMenu, so
 * the public menu helpers must run after onCreate.
 */
package com.privezo.ticket.activity

import android.graphics.Canvas
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import com.dalong.sidemenu.SlidingMenu
import com.dalong.sidemenu.lib.SlidingFragmentActivity
import com.pawegio.kandroid.runAsync
import com.pawegio.kandroid.runDelayed
import com.privezo.ticket.R
import com.privezo.ticket.activity.fragment.LeftFragment
import com.privezo.ticket.activity.fragment.MainFragment
import com.privezo.ticket.model.AuthedEvent
import com.privezo.ticket.model.CommonPrefs
import com.privezo.ticket.util.Once
import com.privezo.ticket.util.api
import com.privezo.ticket.util.execute
import com.privezo.ticket.util.roundDown
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class MainActivity : SlidingFragmentActivity() {

    /**
     * Assigned in initSlidingMenu; every `!!` use below depends on onCreate having run first.
     */
    private var mSlidingMenu: SlidingMenu? = null


    /**
     * Returned by getOnce, so every caller shares this one instance for the activity's lifetime.
     */
    private val once = Once()


    /**
     * Runs on every resume, so each resume schedules new delayed requests on top of any still
     * pending.
     */
    private fun fillData() {
        // The success callback is empty, and both failure callbacks reset the stored token to an
        // empty string.
        runDelayed(3000L) {
            execute(api().user, {
            } , { _, _ ->
                BaseActivity.setSharePreference(this@MainActivity, "token", "")
            }) {
                BaseActivity.setSharePreference(this@MainActivity, "token", "")
            }
        }


        // This check runs right away, before the delayed user call above finishes, so it sees the
        // token stored before that call.
        if (!BaseActivity.isLoggedIn(this)) {
            return
        }

        runDelayed(1000L) {
            execute(api().summary()) {
                this.income!!.text = "累计收益" + (it.totalInterest.roundDown(3))
            }
        }
    }

    /**
     * 初始化SlidingMenu
     */
    private fun initSlidingMenu() {
        val menuFragement = MainFragment()
        supportFragmentManager.beginTransaction().replace(R.id.content_frame, menuFragement).commit()
        // The behind layout must be set before the LeftFragment transaction, because it supplies
        // the main_left_fragment container.
        setBehindContentView(R.layout.sliding_left_layout)
        val mFragementManager = supportFragmentManager
        val mFragmentTransaction = mFragementManager.beginTransaction()
        val mFrag = LeftFragment()
        mFragmentTransaction.replace(R.id.main_left_fragment, mFrag)
        mFragmentTransaction.commit()
        mSlidingMenu = slidingMenu
        mSlidingMenu!!.setMode(SlidingMenu.LEFT)
        mSlidingMenu!!.setBehindOffsetRes(R.dimen.slidingmenu_offset_left)
        mSlidingMenu!!.setFadeDegree(0.35f)
        // With touch mode none, the menu opens only through toggle() from the menu_wrap click.
        mSlidingMenu!!.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE)
        mSlidingMenu!!.setShadowDrawable(R.color.transparent)
        mSlidingMenu!!.setFadeEnabled(true)
        mSlidingMenu!!.setBehindScrollScale(0.333f)// 跟随移动速度
        mSlidingMenu!!.setBehindCanvasTransformer(object : SlidingMenu.CanvasTransformer {
            override fun transformCanvas(canvas: Canvas?, percentOpen: Float) {
            }
        })
        mSlidingMenu!!.setAboveCanvasTransformer(object : SlidingMenu.CanvasTransformer {
            override fun transformCanvas(canvas: Canvas?, percentOpen: Float) {
                // Fades the menu icon as the menu opens.
                setSlidingMenuIconAlpha(percentOpen, menu)
            }
        })
    }


    private fun initView() {
        menu_wrap!!.setOnClickListener {
            mSlidingMenu!!.toggle()
        }
        search!!.setOnClickListener {
            startActivity<SearchActivity>()
        }
        income_title!!.setOnClickListener {
            startActivity<WalletActivity>()
        }

    }

    /**
     * 随菜单打开程度设置菜单图标的透明度
     *
     * @param percentOpen 菜单打开程度
     * @param mIcon 菜单图标
     */
    private fun setSlidingMenuIconAlpha(percentOpen: Float, mIcon: ImageView?) {
        if (mIcon == null) return
        //  percentOpen 0 划出,逐渐变为1完全显示
        var fixPercentOpen = 1 - percentOpen //fixPercentOpen 逐渐变为0
        // Clamps to 0..1. For example, percentOpen 0.25 gives 0.75, then alpha 191.25, which is
        // stored as 191.
        fixPercentOpen = if (fixPercentOpen < 0) 0f else if (fixPercentOpen > 1) 1f else fixPercentOpen
        var alpha = fixPercentOpen * 255
        // Changes the background drawable's alpha, so the icon must have a background.
        val drawable = mIcon.background
        drawable.alpha = alpha.toInt()
    }


    /**
     * Lets a view take its own touches instead of the menu. It needs mSlidingMenu, so it is valid
     * only after onCreate.
     */
    fun addIgnoredView(view: View) {

        mSlidingMenu!!.addIgnoredView(view)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_main)
        initSlidingMenu()
        initView()

        EventBus.getDefault().register(this)
        // The settings call runs off the main thread, and any exception is only logged.
        runAsync {
            try {
                execute(api().settings(), { result ->
                    CommonPrefs.useH5 = result.value?.useH5 ?: false
                    CommonPrefs.showRedpack = result.value?.showRedpack ?: false
                    CommonPrefs.redpackUrl = result.value?.redpackUrl ?: ""
                })
            } catch (e: Exception) {
                Log.i("ext lib", e.localizedMessage)
            }
        }

    }

    override fun onBackPressed() {
        if (mSlidingMenu != null) {
            // While the menu shows, the back press closes it instead of reaching super.
            if (mSlidingMenu!!.isMenuShowing) {
                mSlidingMenu!!.toggle()
                return
            }
        }
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        fillData()
    }

    override fun onDestroy() {
        // Pairs with the register call in onCreate, so no events are delivered after destroy.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }


    fun removeIgnoredView(view: View) {
        mSlidingMenu!!.removeIgnoredView(view)
    }

    fun getOnce(): Once {
        return once
    }


    /**
     * Delivered on the main thread, so the income view can be written directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAuthed(event: AuthedEvent) {
        execute(api().summary()) {
            this.income!!.text = "累计收益" + (it.totalInterest.roundDown(3))
        }
    }

    /**
     * Replaces the main content and closes the menu so that the new fragment is visible.
     */
    fun switchContent(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
        slidingMenu.showContent();
    }
}
