/*
 * Lets one caller follow a ScrollView's scrolling through a lambda that receives the new and old
 * positions.
 */
package com.privezo.ticket.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/**
 * A ScrollView that reports each scroll: (view, x, y, old x, old y).
 */
class ObservableScrollView(context: Context, attrs: AttributeSet?) : ScrollView(context, attrs) {
    /**
     * Only one listener is held: setting another replaces the previous one, and while it is null
     * scrolling reports to nobody.
     */
    private var scrollViewListener: ((ObservableScrollView, Int, Int, Int, Int) -> Unit)? = null

    fun setScrollViewListener(listener: (ObservableScrollView, Int, Int, Int, Int) -> Unit) {
        scrollViewListener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        // super runs first, so the view's own scroll handling is finished before the listener sees
        // the position.
        super.onScrollChanged(l, t, oldl, oldt)
        scrollViewListener?.invoke(this, l, t, oldl, oldt)
    }
}
