/*
 * Shows an about screen with the app's version label, a customer-service WeChat line fetched
 * through the api helper, and a back button that closes the activity. onCreate inflates the layout
 * before calling setupView, setListener and fillData, so their view lookups find the inflated
 * views.
 */
package com.privezo.ticket.activity

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.privezo.ticket.R
import com.privezo.ticket.util.api
import com.privezo.ticket.util.execute

class AboutUsActivity : BaseActivity() {
    /**
     * Builds the label from the package's versionName; if the lookup throws NameNotFoundException,
     * it returns the bare "版本" prefix.
     */
    private fun getVersion(): String {
        try {
            val pm: PackageManager = this.packageManager
            val packageInfo: PackageInfo = pm.getPackageInfo(this.packageName, 0)
            val version = packageInfo.versionName
            return "版本 " + version
        } catch (e: PackageManager.NameNotFoundException) {
            return "版本"
        }
    }

    override fun setupView() {
    }

    override fun fillData() {
        val version = findViewById<TextView>(R.id.version)
        version.text = getVersion()

        // Requests the "weChat" system parameter; the callback given to execute writes its nested
        // value into link_weChat.
        api().getSystemPara("weChat").execute({ result ->
            val link: TextView? = findViewById<TextView>(R.id.link_weChat)
            link!!.text = "客服微信：${result.value.value}"
        })
    }

    override fun setListener() {
        val backBtn = this.findViewById<LinearLayout>(R.id.back_btn)
        backBtn.setOnClickListener { this.finish() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.about_us)

        setupView()
        setListener()
        fillData()
    }
}
