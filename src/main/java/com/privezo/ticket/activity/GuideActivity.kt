/*
 * Shows a three-page onboarding pager and then hands off to MainActivity. The screen records at
 * creation that the app has been opened, builds the pages in setupView, which must run before
 * fillData and setListener because they use the lateinit fields it sets, and leaves either when
 * the start button on the last page is tapped or three seconds after start. The moved flag, set by
 * the page listener, cancels the timed hand-off once the user pages forward.
 */
package com.privezo.ticket.activity

import android.os.Bundle
import android.os.Handler
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import com.privezo.ticket.R
import com.privezo.ticket.activity.adaptor.ViewPagerAdapter
import org.jetbrains.anko.startActivity
import java.util.ArrayList

class GuideActivity : BaseActivity() {
    private lateinit var views: MutableList<View>
    private lateinit var guide_viewpager: ViewPager
    private lateinit var start: Button
    var moved: Boolean = false
    override fun fillData() {
        val vpAdapter = ViewPagerAdapter(views, this)
        guide_viewpager.adapter = vpAdapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.guide)
        // The flag is stored as the string "false", not a boolean.
        setSharePreference("isFirstOpen", "false")
        setupView()
        fillData()
        setListener()
    }

    override fun onStart() {
        super.onStart()
        once.run {
            // Move on to the main screen unless the user has started paging through the guide
            Handler().postDelayed({
                // These checks stop a second launch of MainActivity after the start button has
                // already finished this screen, and stop the timed hand-off after the user has
                // swiped.
                if (!isDestroyed && !isFinishing && !moved) {
                    startActivity<MainActivity>()
                    finish()
                }
            }, 3000)
        }
    }

    override fun setListener() {
        start.setOnClickListener {
            startActivity<MainActivity>()
            this@GuideActivity.finish()
        }
        guide_viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Example: swiping from the first page reports position 1 while the second page is
                // in view, so moved becomes true; it is never reset.
                if (position > 0) {
                    moved = true
                }
            }

            override fun onPageSelected(position: Int) {

            }
        })
    }

    override fun setupView() {
        val inflater = LayoutInflater.from(this)
        val g1 = inflater.inflate(R.layout.guide_1, null)
        val g2 = inflater.inflate(R.layout.guide_2, null)
        val g3 = inflater.inflate(R.layout.guide_3, null)
        views = ArrayList<View>()
        views.add(g1)
        views.add(g2)
        views.add(g3)
        guide_viewpager = findViewById(R.id.guide_viewpager) as ViewPager
        // The start button belongs to the third inflated page, so it is looked up on g3 rather
        // than on the activity layout.
        start = g3.findViewById(R.id.start) as Button
    }
}
