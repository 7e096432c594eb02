/*
 * Keeps one shared stack of activities. Callers push and pop their own entries, and popAllActivity
 * finishes whatever is left, starting from the most recent.
 */
package com.privezo.ticket.base

import android.app.Activity
import java.util.Stack

/**
 * The open activities, so that quitApplication can close them all.
 */
class BaseActivityManager private constructor() {
    private val activities = Stack<Activity>()

    fun pushActivity(activity: Activity) {
        activities.push(activity)
    }

    fun popActivity(activity: Activity) {
        // Removes that activity wherever it sits in the stack, not only from the top.
        activities.remove(activity)
    }

    fun popAllActivity() {
        while (activities.isNotEmpty()) {
            // Each pass removes one entry before finishing it, so the loop ends after one pass per
            // activity.
            activities.pop().finish()
        }
    }

    companion object {
        val instance = BaseActivityManager()
    }
}
