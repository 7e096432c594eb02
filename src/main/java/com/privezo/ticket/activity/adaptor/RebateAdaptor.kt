/*
 * Draws rebate rows in the same notify_item layout the notification rows use. The goods name goes
 * in the title slot, the money amount after a currency prefix in the content slot, and the
 * creation time in the time slot.
 */
package com.privezo.ticket.activity.adaptor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.privezo.ticket.R
import com.privezo.ticket.model.Rebate

class RebateAdaptor(list: List<Rebate>, context: Context) : MyAdaptor<Rebate>(list, context) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.notify_item, parent, false)
        val rebate = getItem(position)
        view.findViewById<TextView>(R.id.notify_title).text = rebate.goodsName
        // The amount is joined to the prefix as is, with no formatting.
        view.findViewById<TextView>(R.id.notify_content).text = "返利 ¥" + rebate.money
        view.findViewById<TextView>(R.id.notify_time).text = rebate.createTime
        return view
    }
}
