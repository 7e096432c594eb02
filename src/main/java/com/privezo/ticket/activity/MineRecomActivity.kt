/*
 * Shows the recommendation code and count of the user passed in the "user" intent extra, and opens
 * a QR code page for sharing. View setup, listeners and data filling run from onStart through
 * once.run rather than from onCreate. The Umeng analytics agent is told of each resume and pause.
 */
package com.privezo.ticket.activity

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.umeng.analytics.MobclickAgent
import com.privezo.ticket.R
import com.privezo.ticket.model.User
import com.privezo.ticket.util.Constant
import com.privezo.ticket.util.safeToast

class MineRecomActivity : BaseActivity() {

    private var user: User? = null

    override fun fillData() {
        val extras = intent.extras
        // Without a user extra the screen has nothing to show, so it closes after the toast.
        if (extras?.getSerializable("user") == null) {
            safeToast(this, "获取数据失败")
            finish()
            return
        }
        user = extras?.getSerializable("user") as User
        val recomCode = findViewById(R.id.recom_code) as TextView
        recomCode.text = user!!.recommendCode
        val recomCount = user!!.recommendCount
        // A null count leaves the count view with its layout text.
        if (recomCount != null) {
            val tvRecomCount = findViewById(R.id.recom_count) as TextView
            tvRecomCount.text = recomCount.toString()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mine_recom)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onStart() {
        super.onStart()
        once.run {
            setupView()
            setListener()
            fillData()
        }
    }

    override fun setListener() {
        val recomQrcode = findViewById(R.id.recom_qrcode) as RelativeLayout
        recomQrcode.setOnClickListener {
            val intent = Intent(this@MineRecomActivity, QrCodeActivity::class.java)
            // The QR page gets a URL made of the share-QR base plus the user's id, along with the
            // user object itself.
            intent.putExtra("url", Constant.H5_SHARE_QRCODE + user!!.id!!)
            intent.putExtra("user", user)
            startActivity(intent)
        }
        val backBtn = findViewById(R.id.back_btn) as LinearLayout
        backBtn.setOnClickListener { onBackPressed() }
    }

    override fun setupView() {

    }
}
