/*
 * Searches goods by the typed keyword and an optional sort, loading results into the goods list
 * one page of 20 at a time. A fresh search (getData with clear set) captures the keyword and sort
 * and resets the offset, and scrolling to the footer fetches further pages with that same captured
 * state. The sort buttons share their selection state through view tags: each one clears the
 * others' tags and toggles its own. When a page comes back short, the footer switches to an end
 * message and loads recommended goods into its own list.
 */
package com.privezo.ticket.activity

import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.AbsListView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.privezo.ticket.R
import com.privezo.ticket.activity.adaptor.GoodsAdaptor
import com.privezo.ticket.base.model.ListResult
import com.privezo.ticket.http.HttpControl
import com.privezo.ticket.model.Goods
import com.privezo.ticket.model.para.GoodsQueryPara
import com.privezo.ticket.util.api
import com.privezo.ticket.util.execute
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchActivity : BaseActivity() {

    /**
     * Page size sent to the server; a page with fewer rows than this is taken as the end of the
     * results.
     */
    private val limit = 20
    /**
     * Offset of the next page, advanced by the number of rows each response returns and reset to 0
     * by a fresh search.
     */
    private var start = 0
    /**
     * Total row count reported by the last response; further pages load only while start is below
     * it.
     */
    private var count = 0
    private var goodsAdaptor: GoodsAdaptor? = null
    private var recomGoodsAdaptor: GoodsAdaptor? = null
    /**
     * Inflated once in setupView and dereferenced with !! afterwards, so setupView must run before
     * any getData response arrives.
     */
    private var footer: View? = null

    // 推荐商品列表
    private var goods_recom_list: ListView? = null
    /**
     * Keyword and sort are captured only on a fresh search, so later pages keep the original
     * criteria even if the text field has been edited since.
     */
    private var keyWord = ""
    private var sort: String? = null

    /**
     * Loads the first page using the current text field contents and no sort.
     */
    override fun fillData() {
        getData(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search)
        setupView()
        setListener()
    }

    override fun setListener() {
        // 返回
        val search_back = this.findViewById<ImageView>(R.id.search_back)
        search_back.setOnClickListener {
            //返回上一页面
            finish()
            hideKeyboard(it)
        }
        // 清空输入框
        val search_del = this.findViewById<ImageView>(R.id.search_del)
        search_del.setOnClickListener {
            val et = this.findViewById<EditText>(R.id.search_text)
            et.setText(null)
        }
        // 滚动到底部加载
        val lv = this.findViewById<ListView>(R.id.goods_list)
        lv.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {}
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    val list = this@SearchActivity.findViewById<ListView>(R.id.goods_list)
                    // The footer sits right after the last goods row, so its position equals the
                    // adapter count; this fires only when the footer is on screen, and never before
                    // the first load has created the adapter.
                    if (list.lastVisiblePosition == goodsAdaptor?.count) { // 滑到低部
                        // Example: count is 45 and two full pages have loaded, so start is 40 and
                        // a third load runs; after it start is 45 and paging stops.
                        if (start < count) { //还有记录，继续分页加
                            getData(false)
                        }
                    }
                }
            }
        })
        // 搜索输入框回车
        val et = this.findViewById<EditText>(R.id.search_text)
        // This runs for every key event, so the sort highlight and tags reset on each keystroke,
        // not just on enter; returning false lets the EditText still handle the key.
        et.setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
            initSearch()
            this.findViewById<TextView>(R.id.sales_volume).tag = null // 销量
            this.findViewById<RelativeLayout>(R.id.price_sort).tag = null // 价格
            this.findViewById<TextView>(R.id.fresh).tag = null // 最新
            // 回车键的按下和抬起都会回调，只在按下时搜索一次
            if (keyCode == KeyEvent.KEYCODE_ENTER && event?.action == KeyEvent.ACTION_DOWN) {
                getData(true)
                hideKeyboard(v)
            }
            false
        })

        //搜索
        this.findViewById<TextView>(R.id.search).setOnClickListener {
            initSearch()
            this.findViewById<TextView>(R.id.sales_volume).tag = null // 销量
            this.findViewById<RelativeLayout>(R.id.price_sort).tag = null // 价格
            this.findViewById<TextView>(R.id.fresh).tag = null // 最新
            getData(true)
            hideKeyboard(it)
        }
        //最新排序
        this.findViewById<TextView>(R.id.fresh).setOnClickListener {
            initSearch()
            hideKeyboard(it)
            this.findViewById<TextView>(R.id.sales_volume).tag = null // 销量
            this.findViewById<RelativeLayout>(R.id.price_sort).tag = null // 价格
            val freshTemp = this.findViewById<TextView>(R.id.fresh)
            if (freshTemp.tag == null) {
                freshTemp.tag = "select"
                freshTemp.setTextColor(resources.getColor(R.color.red))
                getData(true, "id -")
            } else {
                freshTemp.tag = null
                freshTemp.setTextColor(resources.getColor(R.color.text_gray))
                getData(true)
            }
        }
        //销量排序
        this.findViewById<TextView>(R.id.sales_volume).setOnClickListener {
            initSearch()
            hideKeyboard(it)
            this.findViewById<TextView>(R.id.fresh).tag = null // 最新
            this.findViewById<RelativeLayout>(R.id.price_sort).tag = null // 价格
            val s = this.findViewById<TextView>(R.id.sales_volume)
            if (s.tag == null) {
                s.tag = "select"
                s.setTextColor(resources.getColor(R.color.red))
                getData(true, "biz30day -")
            } else {
                s.tag = null
                s.setTextColor(resources.getColor(R.color.text_gray))
                getData(true)
            }
        }
        //价格排序
        this.findViewById<RelativeLayout>(R.id.price_sort).setOnClickListener {
            initSearch()
            hideKeyboard(it)
            this.findViewById<TextView>(R.id.price_sort_text).setTextColor(resources.getColor(R.color.red))
            this.findViewById<TextView>(R.id.fresh).tag = null // 最新
            this.findViewById<TextView>(R.id.sales_volume).tag = null // 销量
            val p = this.findViewById<RelativeLayout>(R.id.price_sort)
            if (p.tag != null && "asc" == p.tag.toString()) {
                this.findViewById<ImageView>(R.id.sort_flag).setImageResource(R.drawable.sort_desc)
                p.tag = "desc"
                getData(true, "sellPrice -")
            } else {
                this.findViewById<ImageView>(R.id.sort_flag).setImageResource(R.drawable.sort_asc)
                p.tag = "asc"
                getData(true, "sellPrice +")
            }
        }
    }

    override fun setupView() {
        footer = View.inflate(this, R.layout.footer_view, null)
        goods_recom_list = footer!!.findViewById(R.id.goods_recom_list) as ListView
        val lv = this.findViewById<ListView>(R.id.goods_list)
        //当拉取数据不足一页时，footer中会显示出推荐商品
        lv.addFooterView(footer)
    }

    /**
     * With clear set, a new search starts from offset 0; without it, the next page is appended
     * using the stored keyword and sort.
     */
    private fun getData(clear: Boolean, sortSql: String? = null) {
        // 避免滚动加载时改变搜索条件
        if (clear) {
            val et = this.findViewById<EditText>(R.id.search_text)
            keyWord = et.text.toString()
            sort = sortSql
            start = 0
        }
        val para = GoodsQueryPara()
        para.name = keyWord
        para.start = start
        para.limit = limit
        para.sort = sort
        val call = api().queryGoods(para)
        execute(call, {
            val goodsList = it.list
            start += goodsList.size
            count = it.total
            // An empty fresh search still passes through so the old rows are cleared, while an
            // empty follow-up page leaves the list as it is.
            if (goodsList.size > 0 || clear) {
                goodsAdaptor = operateAdaptor(goodsList, goodsAdaptor, this.findViewById<ListView>(R.id.goods_list), clear)
            }
            // footer view status
            if (goodsList.size < limit) {
                setFooterStatus(true)
                getRecomGoodsList()
            } else {
                setFooterStatus(false)
            }
            // A fresh search jumps the list back to the first row.
            if (clear) {
                val list = this.findViewById<ListView>(R.id.goods_list)
                list?.setSelection(0)
            }
        })
    }

    /**
     * 获取推荐商品列表
     */
    private fun getRecomGoodsList() {
        // Calls the service directly with its own callback instead of execute; every successful
        // response replaces the recommended list.
        val call = HttpControl.INSTANCE.getInstance(this).queryRecommGoods()
        call.enqueue(object : Callback<ListResult<Goods>> {
            override fun onFailure(c: Call<ListResult<Goods>>, t: Throwable) {
                Log.e("onFailure", t.message, t)
                showToast("访问数据出错")
            }

            override fun onResponse(c: Call<ListResult<Goods>>, response: Response<ListResult<Goods>>) {
                // When isHttpFailed reports a failure, only a toast is shown and the current
                // recommended list stays.
                if (isHttpFailed(response)) {
                    showToast("访问数据出错")
                    return
                }
                val recomGoodsList = response.body()!!.list
                recomGoodsAdaptor = operateAdaptor(recomGoodsList, recomGoodsAdaptor, goods_recom_list!!, true)
            }
        })
    }

    /**
     * Resets only the look of the sort controls; callers clear the tags that hold the actual sort
     * state themselves.
     */
    private fun initSearch() {
        this.findViewById<ImageView>(R.id.sort_flag).setImageResource(R.drawable.sort_def)
        this.findViewById<TextView>(R.id.sales_volume).setTextColor(resources.getColor(R.color.text_gray))
        this.findViewById<TextView>(R.id.fresh).setTextColor(resources.getColor(R.color.text_gray))
        this.findViewById<TextView>(R.id.price_sort_text).setTextColor(resources.getColor(R.color.text_gray))
    }

    /**
     * The first call creates an adapter over the list and binds it to the view. Later calls reuse
     * the existing adapter, empty it when clear is set, append the rows and notify. The caller
     * stores the returned adapter in its field so the next call reuses it.
     */
    private fun operateAdaptor(list: List<Goods>, src: GoodsAdaptor?, lv:ListView, clear: Boolean): GoodsAdaptor {
        if (src == null) {
            val adaptor = GoodsAdaptor(list, this)
            lv.adapter = adaptor
            return adaptor
        }
        if (clear) {
            src.clear()
        }
        src.addMore(list)
        src.notifyDataSetChanged()
        return src
    }

    /**
     * True shows the end-of-results text and the recommended section; false shows the loading text
     * with a spinner and hides recommendations.
     */
    private fun setFooterStatus(status: Boolean) {
        val tv = footer!!.findViewById<TextView>(R.id.tv_loading)
        val pb = footer!!.findViewById<ProgressBar>(R.id.progress_loading)
        val layout = footer!!.findViewById<RelativeLayout>(R.id.recom_layout)
        if (status) {
            tv.text = "没有更多搜索结果"
            pb.visibility = View.GONE
            layout.visibility = View.VISIBLE
        } else {
            tv.text = "正在加载……"
            pb.visibility = View.VISIBLE
            layout.visibility = View.GONE
        }
    }

}
