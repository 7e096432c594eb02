/*
 * Pages through the user's rebate records using BaseListActivity. Each request passes the current
 * offset and the page size straight to queryRebateLog, and RebateAdaptor draws the rows. onCreate
 * builds the list before loading the first page.
 */
package com.privezo.ticket.activity

import android.os.Bundle
import android.widget.ListView
import com.privezo.ticket.R
import com.privezo.ticket.activity.adaptor.MyAdaptor
import com.privezo.ticket.activity.adaptor.RebateAdaptor
import com.privezo.ticket.model.Rebate
import com.privezo.ticket.util.api

/**
 * The user's rebate records.
 */
class RebateActivity : BaseListActivity<Rebate>() {
    override fun getAdaptor(data: List<Rebate>): MyAdaptor<Rebate> {
        return RebateAdaptor(data, this)
    }

    override fun queryData(clear: Boolean?) {
        loadPage(api().queryRebateLog(getStart(), getLimit()), clear)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.list_page)
        // setupView must run first, so init has prepared the list and refresh frame before
        // fillData triggers loadPage.
        setupView()
        fillData()
    }

    override fun fillData() {
        queryData(true)
    }

    override fun setListener() {
    }

    override fun setupView() {
        setListView(findViewById(R.id.list) as ListView)
        init()
    }
}
