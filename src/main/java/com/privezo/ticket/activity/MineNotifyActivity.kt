/*
 * Shows the user's notifications as a paged, pull-to-refresh list built on BaseListActivity. Each
 * resume rewinds the paging offset to zero and reloads with clear set, so the list is rebuilt from
 * the first page. queryData reads the user from the launching intent and requests one page from
 * HttpControl. On reply it advances the offset, ends the refresh, passes the rows to the adaptor
 * and updates the footer.
 */
package com.privezo.ticket.activity

import android.os.Bundle
import android.util.Log
import android.widget.LinearLayout
import android.widget.ListView
import com.privezo.ticket.R
import com.privezo.ticket.activity.adaptor.MyAdaptor
import com.privezo.ticket.activity.adaptor.NotifyAdaptor
import com.privezo.ticket.base.model.ListResult
import com.privezo.ticket.http.HttpControl
import com.privezo.ticket.model.Notification
import com.privezo.ticket.model.User
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MineNotifyActivity : BaseListActivity<Notification>() {

    private var user: User? = null

    private var backBtn: LinearLayout? = null

    override fun fillData() {
        queryData(true)
    }

    override fun getAdaptor(data: List<Notification>): MyAdaptor<Notification> {
        // user is non-null here because queryData assigns it before it sends any request.
        return NotifyAdaptor(user!!, data, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mine_notify)
        setupView()
        setListener()
    }

    override fun onResume() {
        super.onResume()
        // Rewinding to 0 before fillData makes the reload start from the first page instead of
        // appending after the rows already shown.
        setStart(0)
        fillData()

    }

    override fun queryData(clear: Boolean?) {
        val extras = intent.extras
        if (extras == null || extras.getSerializable("user") == null) {
            showToast("获取数据失败")
            finish()
            return
        }
        user = extras.getSerializable("user") as User
        HttpControl.INSTANCE.getInstance(this).queryNotify(getStart(), getLimit()).enqueue(object : Callback<ListResult<Notification>> {
            override fun onFailure(call: Call<ListResult<Notification>>, t: Throwable) {
                Log.e("onFailure", t.message, t)
                this@MineNotifyActivity.showToast("访问数据出错")

            }

            override fun onResponse(call: Call<ListResult<Notification>>, response: Response<ListResult<Notification>>) {
                if (isHttpFailed(response)) {
                    this@MineNotifyActivity.showToast(response.body()!!.message)
                    return
                }
                val list = response.body()!!.list
                // The offset moves by the number of rows actually returned, so start 0 with 7 rows
                // gives a next start of 7.
                setStart(getStart() + list.size)
                mPtrFrame.refreshComplete()
                // On a clearing reload an empty page still reaches the adaptor, which replaces the
                // old rows with nothing; an empty load-more page leaves the shown rows alone.
                if (list.size > 0) {
                    this@MineNotifyActivity.operateAdaptor(list, clear)
                } else if (clear!!) {
                    this@MineNotifyActivity.operateAdaptor(list, clear)
                }
                // A page shorter than the limit marks the end, so with a limit of 10 a page of 7
                // rows passes true.
                this@MineNotifyActivity
                        .setFooterStatus(list.size < this@MineNotifyActivity
                                .getLimit())
            }
        })
    }

    override fun setListener() {
        backBtn!!.setOnClickListener {
            finish()
        }
    }

    override fun setupView() {
        setListView(findViewById(R.id.notify_list) as ListView)
        backBtn = findViewById(R.id.back_btn) as LinearLayout
        init()
    }
}
