/*
 * Sends a recommender's code to the server to bind the user to that recommender. An empty code is
 * refused before any request is made. On success the screen closes; on failure it stays open,
 * showing the server message or a fixed fallback text.
 */
package com.privezo.ticket.activity

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.privezo.ticket.R
import com.privezo.ticket.util.api
import com.privezo.ticket.util.execute

/**
 * Binds the user to a recommender by the recommender's code.
 */
class MineEditRecommendActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mine_edit_recommend)
        setListener()
    }

    override fun setListener() {
        findViewById<Button>(R.id.bind).setOnClickListener {
            // The code is trimmed, so surrounding spaces are not sent and a blank field counts as
            // empty.
            val code = findViewById<EditText>(R.id.recommend_code).text.toString().trim()
            if (code.isEmpty()) {
                showToast("请输入邀请码")
                return@setOnClickListener
            }
            api().boundRecommend(code).execute({
                showToast("绑定成功")
                finish()
            }, { _, message -> showToast(message ?: "绑定失败") })
        }
    }

    override fun fillData() {
    }

    override fun setupView() {
    }
}
