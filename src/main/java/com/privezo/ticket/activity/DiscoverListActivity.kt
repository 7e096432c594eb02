/*
 * Lists the goods of one channel through BaseListActivity, using the Channel passed in the
 * "channel" extra. fillData reads that extra and loads the first page. queryData sends the channel
 * id, the current offset and the page size. Without the extra, the screen shows a toast and
 * closes.
 */
package com.privezo.ticket.activity

import android.os.Bundle
import android.widget.ListView
import com.privezo.ticket.R
import com.privezo.ticket.activity.adaptor.GoodsAdaptor
import com.privezo.ticket.activity.adaptor.MyAdaptor
import com.privezo.ticket.model.Channel
import com.privezo.ticket.model.Goods
import com.privezo.ticket.model.para.GoodsQueryPara
import com.privezo.ticket.util.api

/**
 * The goods of one channel (extra "channel").
 */
class DiscoverListActivity : BaseListActivity<Goods>() {
    private var channel: Channel? = null

    override fun getAdaptor(data: List<Goods>): MyAdaptor<Goods> {
        return GoodsAdaptor(data, this)
    }

    override fun queryData(clear: Boolean?) {
        val para = GoodsQueryPara()
        para.channelId = channel!!.id
        para.start = getStart()
        para.limit = getLimit()
        loadPage(api().queryGoods(para), clear)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.list_page)
        // setupView must run before fillData, because queryData reaches loadPage, which needs the
        // list view and refresh frame that init prepares.
        setupView()
        fillData()
    }

    override fun fillData() {
        channel = intent.getSerializableExtra("channel") as Channel?
        if (channel == null) {
            showToast("获取数据失败")
            finish()
            return
        }
        // The screen title comes from the channel's name.
        title = channel!!.name
        queryData(true)
    }

    override fun setListener() {
    }

    override fun setupView() {
        setListView(findViewById(R.id.list) as ListView)
        init()
    }
}
