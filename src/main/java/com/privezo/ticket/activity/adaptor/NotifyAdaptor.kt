/*
 * Draws notification rows from the notify_item layout, reusing recycled views. Each row shows the
 * notification's title, content and creation time.
 */
package com.privezo.ticket.activity.adaptor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.privezo.ticket.R
import com.privezo.ticket.model.Notification
import com.privezo.ticket.model.User

/**
 * Notification rows of the user.
 */
class NotifyAdaptor(user: User, list: List<Notification>, context: Context) : MyAdaptor<Notification>(list, context) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled view is reused; otherwise the layout is inflated without attaching it to the
        // parent.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.notify_item, parent, false)
        val notification = getItem(position)
        view.findViewById<TextView>(R.id.notify_title).text = notification.title
        view.findViewById<TextView>(R.id.notify_content).text = notification.content
        // The creation time is shown exactly as the model holds it, with no formatting.
        view.findViewById<TextView>(R.id.notify_time).text = notification.createTime
        return view
    }
}
