// Stand-in for the KAndroid library: running a block later on the main thread or on a background
// thread.
package com.pawegio.kandroid

import android.os.Handler
import android.os.Looper

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

fun runDelayed(delayMillis: Long, action: () -> Unit) {
    mainHandler.postDelayed({ action() }, delayMillis)
}

fun runAsync(action: () -> Unit) {
    Thread { action() }.start()
}
