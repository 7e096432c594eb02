/*
 * Base for screens that load a server list page by page into a ListView with a footer row. A
 * subclass must call setListView and then init before its first queryData, because init adds the
 * footer and sets mPtrFrame, which loadPage needs. queryData builds a call from getStart and
 * getLimit and passes it to loadPage. On success, loadPage advances mStart, hands the rows to
 * operateAdaptor and sets noMore through setFooterStatus. The scroll listener reads noMore to
 * decide whether to ask for another page.
 */
package com.privezo.ticket.activity

import android.view.View
import android.widget.AbsListView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import com.privezo.ticket.R
import com.privezo.ticket.activity.adaptor.MyAdaptor
import com.privezo.ticket.base.model.ListResult
import com.privezo.ticket.util.execute
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import retrofit2.Call

/**
 * A paged list: pull to refresh reloads from the start, and the next page is asked for when the
 * footer scrolls into view while more rows remain.
 */
abstract class BaseListActivity<T> : BaseActivity() {
    /**
     * Offset of the next page. A refresh sets it to 0, and each successful page adds its row
     * count.
     */
    private var mStart = 0
    /**
     * Page size. A page with fewer rows than this marks the end of the list.
     */
    private val mLimit = 10
    /**
     * Set only by setFooterStatus. While it is true, scrolling to the end asks for nothing more.
     */
    private var noMore = false
    private var listView: ListView? = null
    private var footer: View? = null
    /**
     * Stays null until the first page arrives, and operateAdaptor then creates it.
     */
    private var adaptor: MyAdaptor<T>? = null
    protected lateinit var mPtrFrame: PtrFrameLayout

    abstract fun getAdaptor(data: List<T>): MyAdaptor<T>

    abstract fun queryData(clear: Boolean?)

    fun getStart(): Int {
        return mStart
    }

    fun setStart(start: Int) {
        mStart = start
    }

    fun getLimit(): Int {
        return mLimit
    }

    fun setListView(listView: ListView) {
        this.listView = listView
    }

    /**
     * Needs setListView first and a ptr_frame in the layout.
     */
    fun init() {
        footer = View.inflate(this, R.layout.footer_view, null)
        // The footer is added here, before operateAdaptor sets any adapter.
        listView!!.addFooterView(footer)
        mPtrFrame = findViewById(R.id.ptr_frame) as PtrFrameLayout
        mPtrFrame.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                // A refresh restarts at offset 0 and passes clear=true, so the old rows are
                // replaced rather than extended.
                setStart(0)
                queryData(true)
            }
        })
        listView!!.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {}

            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                // The count includes the footer, so with 10 rows the count is 11 and the footer
                // sits at position 10. A page is asked for only when scrolling stops with that
                // footer visible.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !noMore && view.lastVisiblePosition == view.count - 1) {
                    queryData(false)
                }
            }
        })
    }

    /**
     * The first call builds the adaptor from the list and ignores clear. Later calls append to the
     * existing rows, after emptying them when clear is true.
     */
    fun operateAdaptor(list: List<T>, clear: Boolean?) {
        val current = adaptor
        if (current == null) {
            adaptor = getAdaptor(list)
            listView!!.adapter = adaptor
            return
        }
        // A null or false clear appends the list to the rows already shown.
        if (clear == true) {
            current.clear()
        }
        current.addMore(list)
        current.notifyDataSetChanged()
    }

    /**
     * true: the last page has come.
     */
    fun setFooterStatus(status: Boolean) {
        noMore = status
        footer!!.findViewById<TextView>(R.id.tv_loading).text = if (status) "没有更多了" else "正在加载……"
        footer!!.findViewById<ProgressBar>(R.id.progress_loading).visibility = if (status) View.GONE else View.VISIBLE
    }

    /**
     * Asks for a page and shows it: the next start, the rows and the footer.
     */
    protected fun loadPage(call: Call<ListResult<T>>, clear: Boolean?) {
        call.execute({
            // The offset grows by the rows actually received, not by mLimit. For example, an
            // offset of 10 plus a page of 7 rows gives 17.
            setStart(getStart() + it.list.size)
            // Each of the three outcomes ends the pull-to-refresh animation, so the header never
            // stays spinning.
            mPtrFrame.refreshComplete()
            // An empty page is skipped when extending the list. A refresh still goes through, so
            // an empty result clears the old rows.
            if (it.list.isNotEmpty() || clear == true) {
                operateAdaptor(it.list, clear)
            }
            // A page of 7 rows with a limit of 10 sets noMore. A final page of exactly 10 rows
            // leaves it false, so one more empty request is needed before the end is shown.
            setFooterStatus(it.list.size < getLimit())
        }, { _, message ->
            mPtrFrame.refreshComplete()
            showToast(message ?: "访问数据出错")
        }, {
            mPtrFrame.refreshComplete()
            showToast("访问数据出错")
        })
    }
}
