package com.privezo.ticket.activity.adaptor

import android.content.Context
import android.widget.BaseAdapter

/**
 * A list adaptor over rows that can be replaced or extended page by page.
 */
abstract class MyAdaptor<T>(list: List<T>, protected val context: Context) : BaseAdapter() {
    private val data = ArrayList<T>(list)

    override fun getCount(): Int = data.size

    override fun getItem(position: Int): T = data[position]

    override fun getItemId(position: Int): Long = position.toLong()

    fun clear() {
        data.clear()
    }

    fun addMore(list: List<T>) {
        data.addAll(list)
    }
}
