package com.privezo.ticket.util

import android.app.Activity
import android.webkit.JavascriptInterface
import com.privezo.ticket.activity.BaseActivity

/**
 * Bridge that H5 pages reach as window.InterfaceForH5.
 */
class InterfaceForH5(private val activity: Activity) {
    @JavascriptInterface
    fun getToken(): String = BaseActivity.getSharePreference(activity, "token")
}
