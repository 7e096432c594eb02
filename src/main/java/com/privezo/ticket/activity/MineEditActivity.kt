/*
 * Loads the user from the server and fills the nickname field. The save button sends only the
 * user's id and the edited nickname, then closes the screen on success. Failures show the server
 * message or a fixed fallback text.
 */
package com.privezo.ticket.activity

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.privezo.ticket.R
import com.privezo.ticket.model.User
import com.privezo.ticket.util.api
import com.privezo.ticket.util.execute

/**
 * The user's own info; the nickname can be changed.
 */
class MineEditActivity : BaseActivity() {
    private var user: User? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mine_edit)
        setListener()
        fillData()
    }

    override fun fillData() {
        api().user.execute({
            // The loaded user is kept because saving needs its id.
            user = it.value
            findViewById<EditText>(R.id.nick_name).setText(it.value.nickName)
        }, { _, message -> showToast(message ?: "获取数据失败") })
    }

    override fun setListener() {
        findViewById<Button>(R.id.save).setOnClickListener {
            // Save does nothing until the load has succeeded and user is set.
            val current = user ?: return@setOnClickListener
            val nickName = findViewById<EditText>(R.id.nick_name).text.toString().trim()
            // The text is trimmed first, so a nickname of only spaces counts as empty.
            if (nickName.isEmpty()) {
                showToast("请输入昵称")
                return@setOnClickListener
            }
            // The new User carries only the id and the new nickname.
            val edit = User()
            edit.id = current.id
            edit.nickName = nickName
            api().editUser(edit).execute({
                showToast("保存成功")
                finish()
            }, { _, message -> showToast(message ?: "保存失败") })
        }
    }

    override fun setupView() {
    }
}
