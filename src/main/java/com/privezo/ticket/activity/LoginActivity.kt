/*
 * Sign-in screen that closes itself either through the login button's callback or when any
 * AuthedEvent reaches it through the default EventBus. It registers on the bus in onCreate and
 * unregisters in onDestroy.
 */
package com.privezo.ticket.activity

import android.os.Bundle
import android.widget.Button
import com.privezo.ticket.R
import com.privezo.ticket.model.AuthedEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Taobao sign-in; closes once the login has saved its token.
 */
class LoginActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login)
        EventBus.getDefault().register(this)
        setListener()
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy stops the bus from delivering events to a destroyed
        // screen.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * MAIN delivery runs finish on the UI thread, whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAuthed(event: AuthedEvent) {
        finish()
    }

    override fun setListener() {
        findViewById<Button>(R.id.login_btn).setOnClickListener {
            mustLogin { finish() }
        }
    }

    override fun fillData() {
    }

    override fun setupView() {
    }
}
