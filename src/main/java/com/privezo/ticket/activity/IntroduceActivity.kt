/*
 * Runs at launch to route the user: it gets phone-state permission, then init() caches a device
 * identifier and server init data in shared preferences and sends the user to the guide screen or
 * the version check. upgradeVersion() compares a cached "server_version" value with the installed
 * version and either goes home or offers an update. checkVersion() refreshes that cached value
 * five seconds later, so a new value only takes effect on a later launch. An accepted update is
 * downloaded off the main thread, checked for package name and signatures, then passed to the
 * installer. Failed downloads and cancelled dialogs end in toHome().
 */
package com.privezo.ticket.activity

import android.Manifest
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.util.Log

import com.alibaba.fastjson.JSON
import com.mcxiaoke.koi.ext.toast
import com.pawegio.kandroid.runAsync
import com.pawegio.kandroid.runDelayed
import com.privezo.ticket.R
import com.privezo.ticket.util.BaseUtil
import com.privezo.ticket.util.StringUtils
import com.privezo.ticket.util.api
import com.privezo.ticket.util.execute
import com.privezo.ticket.util.prefs

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.telephonyManager

import java.io.File
import java.net.URL

class IntroduceActivity : BaseActivity() {

    /**
     * Request code that onRequestPermissionsResult matches before calling init().
     */
    private val REQUEST_READ_PHONE_STATE = 200

    /**
     * 初始化获取的数据
     */
    private fun getInitData() {
        // The device ID is read only while no "deviceToken" is stored, so later launches skip the
        // telephony lookup.
        if (StringUtils.isEmpty(prefs().getString("deviceToken", ""))) {
            // 获取设备ID
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                // A failed lookup is only logged and leaves the token unset, so the lookup is
                // tried again on the next launch.
                try {
                    val imei = telephonyManager.deviceId
                    Log.d("DEVICE_ID", imei)
                    setSharePreference("deviceToken", imei)
                } catch (e: Exception) {
                    Log.e("get device token", e.message)
                }
            }
        }

        // The callback runs after the request returns, possibly after this activity has already
        // routed elsewhere. "goods" entries are stored as JSON and "daily-interest" entries as
        // plain text.
        api().init.execute {
            it.list.forEach {
                if (it.type == "goods") {
                    BaseActivity.setSharePreference(this@IntroduceActivity, "", JSON.toJSONString(it.data))
                } else if (it.type == "daily-interest") {
                    BaseActivity.setSharePreference(this@IntroduceActivity, "", it.data!!.toString())
                }
            }
        }
    }

    private fun init() {
        getInitData()

        // Sets "guide" only when it has no value yet, so an existing value is kept.
        if (getSharePreference("guide").isEmpty()) {
            setSharePreference("guide", "true")
        }

        // Any value other than exactly "false", including an unset one, counts as a first open and
        // goes to GuideActivity instead of the version check.
        if ("false" != getSharePreference("isFirstOpen")) {
            startActivity<GuideActivity>()
            finish()
        } else {
            upgradeVersion()
        }
    }


    private fun downLoadApk(file: String) {
        val pd = ProgressDialog(this)
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        pd.setMessage("正在下载更新")
        pd.show()
        runAsync {
            try {
                val connection = URL(file).openConnection()
                // The bar's maximum is the reported content length, and progress is the running
                // byte total.
                pd.max = connection.contentLength
                val apk = File(getExternalFilesDir(null), "update.apk")
                connection.getInputStream().use { input ->
                    apk.outputStream().use { output ->
                        val buffer = ByteArray(4096)
                        var total = 0
                        var len = input.read(buffer)
                        while (len != -1) {
                            output.write(buffer, 0, len)
                            total += len
                            pd.progress = total
                            len = input.read(buffer)
                        }
                    }
                }
                // The downloaded file is checked before install; on a mismatch it is deleted and
                // the throw lands in the catch, which shows the failure toast and goes home.
                if (!isSignedLikeThisApp(apk)) {
                    apk.delete()
                    throw IllegalStateException("update package does not match installed application")
                }
                // Dialog and activity calls are moved back to the main thread because this block
                // runs on a background thread.
                runOnUiThread {
                    pd.dismiss()
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                }
            } catch (e: Exception) {
                runOnUiThread {
                    application.toast("下载新版本失败")
                    pd.dismiss()
                    toHome()
                }
            }
        }
    }

    /**
     * True only when the archive parses, has this app's package name, and its signatures are
     * non-empty and equal as a set to the installed ones. For example, {A} against {A} passes, and
     * {A, B} against {A} fails.
     */
    private fun isSignedLikeThisApp(apk: File): Boolean {
        val archive = packageManager.getPackageArchiveInfo(apk.path, PackageManager.GET_SIGNATURES) ?: return false
        if (archive.packageName != packageName) return false
        val installed = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
        val archiveSignatures = archive.signatures ?: return false
        val installedSignatures = installed.signatures ?: return false
        return archiveSignatures.isNotEmpty() && archiveSignatures.toSet() == installedSignatures.toSet()
    }

    override fun setListener() {

    }

    override fun fillData() {

    }

    override fun setupView() {

    }

    private fun checkVersion() {
        // The stored value is read by upgradeVersion as "version,downloadUrl".
        application.api().getSystemPara("version_quank").execute {
            val value = it.value
            if (value != null) {
                BaseActivity.setSharePreference(applicationContext, "server_version", value.value)
            }
        }
    }

    private fun showUpdateDialog(file: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("")
        builder.setMessage("检测到最新版本，请及时更新！")
        // Back presses and the negative button both end here. The positive button uses dismiss(),
        // which does not fire this listener, so the user is not also sent home.
        builder.setOnCancelListener {
            toHome()
        }
        builder.setPositiveButton("") { dialogInterface: DialogInterface, i: Int ->
            Log.i("", "")
            dialogInterface.dismiss()
            downLoadApk(file)
        }

        // 取消对话框，由取消监听跳转首页
        builder.setNegativeButton("") { dialogInterface: DialogInterface, _: Int ->
            dialogInterface.cancel()
        }

        val alert = builder.create()
        alert.show()

    }

    internal fun toHome() {
        startActivity<MainActivity>()
        finish()
    }

    private fun upgradeVersion() {
        runDelayed(5000L, ::checkVersion)

        val serverVersion = BaseActivity.getSharePreference(this, "server_version")

        // Example: "2.0,x" splits into ["2.0", "x"]. If the installed version is "2.0", the user
        // goes home; otherwise the dialog offers "x" as the download URL. "2.0," or a value
        // without a comma goes home.
        if (serverVersion == null || serverVersion.isBlank() || serverVersion.indexOf(',') < 0) {
            toHome()
            return
        }

        val versionArr = serverVersion.split(',')

        if (versionArr[0] == BaseUtil.getVersion(application)) {
            toHome()
            return
        }

        if (versionArr.size >= 2 && versionArr[1].isNotBlank()) {
            showUpdateDialog(versionArr[1])
        } else {
            toHome()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.introduce)

        setupView()

        // init() runs either right away or after the permission result.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_PHONE_STATE), REQUEST_READ_PHONE_STATE)
        } else {
            init()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_READ_PHONE_STATE) {
            // init() runs even if permission is denied; only the device-token lookup is skipped
            // then.
            if (grantResults.size == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                application.toast("")
            }
            init()
        }
    }
}
