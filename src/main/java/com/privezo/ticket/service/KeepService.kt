package com.privezo.ticket.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Keeps the app's process alive: the system restarts it when it is killed.
 */
class KeepService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY
}
