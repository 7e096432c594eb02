/*
 * Binds a phone number in two steps. send_code asks the server to send a code to the number. bind
 * then sends the number together with the code that was entered. Both buttons read the fields
 * fresh on each click, and the screen closes only after a successful bind.
 */
package com.privezo.ticket.activity

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.privezo.ticket.R
import com.privezo.ticket.util.api
import com.privezo.ticket.util.execute

/**
 * Binds a phone number with the code the server sends to it.
 */
class MineEditTelActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mine_edit_tel)
        setListener()
    }

    /**
     * Reads the field's current text and trims it on every call, so the values reflect what is
     * typed at click time.
     */
    private fun text(id: Int): String = findViewById<EditText>(id).text.toString().trim()

    override fun setListener() {
        findViewById<Button>(R.id.send_code).setOnClickListener {
            if (text(R.id.tel).isEmpty()) {
                showToast("请输入手机号")
                return@setOnClickListener
            }
            api().sendMessageForBound(text(R.id.tel)).execute({ showToast("验证码已发送") },
                    { _, message -> showToast(message ?: "发送失败") })
        }
        findViewById<Button>(R.id.bind).setOnClickListener {
            // Binding needs both fields filled; sending a code needs only the number.
            if (text(R.id.tel).isEmpty() || text(R.id.verify_code).isEmpty()) {
                showToast("请输入手机号和验证码")
                return@setOnClickListener
            }
            api().boundTel(text(R.id.tel), text(R.id.verify_code)).execute({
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
