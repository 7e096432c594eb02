/*
 * Pages through a fixed list of views. instantiateItem adds the page's view to the container and
 * returns that view as the page key.
 */
package com.privezo.ticket.activity.adaptor

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

/**
 * Pages over ready-made views.
 */
class ViewPagerAdapter(private val views: List<View>, context: Context) : PagerAdapter() {
    override fun getCount(): Int = views.size

    /**
     * Each key is the view itself, so matching is by identity.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(views[position])
        return views[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
