/*
 * Checks what happens on start-up and on the splash and guide screens. On start-up the app
 * launches KeepService, replaces settings from the server, registers a push token with the server,
 * and uses MiPush on Xiaomi devices. The splash asks for the phone-state permission, stores the
 * device id, shows the guide only the first time, and offers a newer server version before going
 * home. splash() grants the permission by hand when asked, so each test can follow the navigation
 * through nextIntent.
 */
package com.privezo.ticket

import android.Manifest
import android.app.AlertDialog
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.support.v4.view.ViewPager
import com.privezo.ticket.activity.BaseActivity
import com.privezo.ticket.activity.GuideActivity
import com.privezo.ticket.activity.IntroduceActivity
import com.privezo.ticket.activity.MainActivity
import com.privezo.ticket.model.CommonPrefs
import com.privezo.ticket.service.KeepService
import com.privezo.ticket.util.api
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowBuild
import com.xiaomi.mipush.sdk.MiPushClient

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {
    private fun splash(): IntroduceActivity {
        val splash = start(IntroduceActivity::class.java)
        // Only when the activity asked for a permission is that request answered. Otherwise the
        // block is skipped.
        shadowOf(splash).lastRequestedPermission?.let {
            assertEquals(Manifest.permission.READ_PHONE_STATE, it.requestedPermissions[0])
            // Asking for a permission starts Android's request activity, and its intent is taken
            // off the queue here. Later nextIntent calls then see the splash's own navigation.
            nextIntent()
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
            // Robolectric does not deliver permission results, so the grant is applied and then
            // passed back by hand with request code 200.
            splash.onRequestPermissionsResult(200, it.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        }
        return splash
    }

    @Test
    fun appStartLoadsSettingsAndRegistersTheDevice() {
        // The first service the application started must be KeepService.
        assertEquals(KeepService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        CommonPrefs.useH5 = true
        login()
        idle(1000)
        // useH5 is set true first, so it turning false can only come from settings loaded from the
        // server.
        waitUntil("settings") { !CommonPrefs.useH5 }
        idle(3000)
        val token = BaseActivity.getSharePreference(app, "pushToken")
        // The token is 32 characters long. That matches a random UUID's 36 characters with its 4
        // dashes removed, as PushAgent produces.
        assertTrue(token.length == 32)
        idle(3000)
        // The server picks up the token some time after registration, so the test polls the user
        // record.
        waitUntil("device on the server") { app.api().user.execute().body()!!.value.pushToken == token }
    }

    @Test
    fun xiaomiDevicesRegisterWithMiPush() {
        ShadowBuild.setBrand("Xiaomi")
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.xiaomi.xmsf"; versionCode = 105 })
        idle(3000)
        // With a Xiaomi brand and the push service package installed, MiPush registers instead,
        // and the stored push token stays empty.
        assertTrue(MiPushClient.getRegId(app) != null && BaseActivity.getSharePreference(app, "pushToken").isEmpty())
    }

    @Test
    fun splashShowsTheGuideOnceThenHome() {
        shadowOf(app.getSystemService(android.telephony.TelephonyManager::class.java)).setDeviceId("860000000000001")
        splash()
        assertEquals("860000000000001", BaseActivity.getSharePreference(app, "deviceToken"))
        // On a first open the splash must lead to the guide. The cast fails the test otherwise.
        next() as GuideActivity
        assertEquals("false", BaseActivity.getSharePreference(app, "isFirstOpen"))
        splash()
        // Once isFirstOpen is "false", a second splash goes straight to MainActivity.
        assertEquals(MainActivity::class.java.name, nextIntent().component!!.className)
    }

    @Test
    fun newerVersionIsDownloadedAndRefusedWhenNotSignedLikeTheApp() {
        // Marking the app as already opened skips the guide, so the splash's next step is home or
        // the update dialog.
        BaseActivity.setSharePreference(app, "isFirstOpen", "false")
        server.setSystemPara("version_quank", "9.9.9,{host}download/quank.apk")
        try {
            splash()
            // Discards the first splash's navigation, which happens before the new version is
            // known.
            nextIntent()
            idle(5000)
            waitUntil("version") { BaseActivity.getSharePreference(app, "server_version").startsWith("9.9.9") }
            splash()
            // With a newer version stored, the splash starts nothing and waits on a dialog
            // instead.
            assertNull(shadowOf(app).nextStartedActivity)
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // Confirming starts the download, which ends in "下载新版本失败" (failed to download the new
            // version). The splash then goes home.
            waitUntil("refusal") { toast() == "下载新版本失败" }
            assertEquals(MainActivity::class.java.name, nextIntent().component!!.className)
        } finally {
            // Restores 2.2.5, the version the app reports, so the server setting does not spill
            // into other tests.
            server.setSystemPara("version_quank", "2.2.5,{host}download/quank.apk")
        }
    }

    @Test
    fun guideStartsHomeByButtonOrAfterThreeSecondsUnlessPaged() {
        val guide = start(GuideActivity::class.java)
        // Paging to the third page stops the automatic start, which is why nothing starts in the
        // next three seconds.
        guide.findViewById<ViewPager>(R.id.guide_viewpager).setCurrentItem(2, false)
        idle(3000)
        assertNull(shadowOf(app).nextStartedActivity)
        // The start button lives inside a page view, so it is looked up through the pager.
        guide.findViewById<ViewPager>(R.id.guide_viewpager).findViewById<android.view.View>(R.id.start).performClick()
        assertEquals(MainActivity::class.java.name, nextIntent().component!!.className)
        start(GuideActivity::class.java)
        idle(3000)
        // A guide left unpaged starts MainActivity by itself after three seconds.
        assertEquals(MainActivity::class.java.name, nextIntent().component!!.className)
    }
}
