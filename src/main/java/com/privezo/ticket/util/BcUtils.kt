/*
 * Two thin wrappers around AlibcTrade: one opens a URL, the other an item by its id, each inside
 * the given activity.
 */
package com.privezo.ticket.util

import android.app.Activity
import com.alibaba.baichuan.android.trade.AlibcTrade
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback

/**
 * Opens coupon and goods pages through the Baichuan trade SDK.
 */
object BcUtils {
    /**
     * All three arguments go straight to AlibcTrade; the callback hears whatever the SDK reports.
     */
    fun showUrl(activity: Activity, url: String, callback: AlibcTradeCallback) {
        AlibcTrade.openUrl(activity, url, callback)
    }

    fun showItem(activity: Activity, itemId: String, callback: AlibcTradeCallback) {
        AlibcTrade.openItem(activity, itemId, callback)
    }
}
