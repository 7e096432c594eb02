/*
 * Fetches the user's income summary once on create and shows its total interest. A failure shows
 * the server message or a fixed fallback text.
 */
package com.privezo.ticket.activity

import android.os.Bundle
import android.widget.TextView
import com.privezo.ticket.R
import com.privezo.ticket.util.api
import com.privezo.ticket.util.execute
import com.privezo.ticket.util.roundDown

/**
 * The logged-in user's income summary.
 */
class WalletActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wallet)
        fillData()
    }

    override fun fillData() {
        api().summary().execute({
            // The total is shown as the string returned by roundDown(2).
            findViewById<TextView>(R.id.total_interest).text = it.totalInterest.roundDown(2)
        }, { _, message ->
            showToast(message ?: "获取数据失败")
        })
    }

    override fun setListener() {
    }

    override fun setupView() {
    }
}
