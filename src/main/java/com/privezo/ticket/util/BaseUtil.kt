package com.privezo.ticket.util

import android.content.Context

object BaseUtil {
    /**
     * The installed version name, e.g. "2.2.5".
     */
    fun getVersion(context: Context): String = context.packageManager.getPackageInfo(context.packageName, 0).versionName
}
