/*
 * Checks shared rules mostly without screens: what counts as an HTTP failure, how execute routes
 * outcomes, how cookies are stored and sent back, device info while logged out, closing every
 * activity, the Xiaomi push check, Once, channel ordering and repeated toasts. Requests go to the
 * stub server, or to a local port where no answer is expected.
 */
package com.privezo.ticket

import android.content.pm.PackageInfo
import com.privezo.ticket.activity.AboutUsActivity
import com.privezo.ticket.activity.BaseActivity
import com.privezo.ticket.activity.ChannelComparator
import com.privezo.ticket.activity.WalletActivity
import com.privezo.ticket.base.model.BaseResult
import com.privezo.ticket.base.model.GeneralResult
import com.privezo.ticket.http.AddCookiesInterceptor
import com.privezo.ticket.http.MyApiEndpointInterface
import com.privezo.ticket.http.ReceivedCookiesInterceptor
import com.privezo.ticket.mi.MiPushRegister
import com.privezo.ticket.model.Channel
import com.privezo.ticket.model.User
import com.privezo.ticket.util.Once
import com.privezo.ticket.util.UIUtils
import com.privezo.ticket.util.api
import com.privezo.ticket.util.execute
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(RobolectricTestRunner::class)
class RulesTest : AppTest() {
    @Test
    fun httpFailureIsANon200OrAFailedBaseResult() {
        // A non-200 status fails whatever the body; a bare BaseResult fails, a GeneralResult with
        // isSuccess passes, and a body that is not a BaseResult is judged by its status alone.
        assertTrue(BaseActivity.isHttpFailed(Response.error<Any>(500, ResponseBody.create(MediaType.get("text/plain"), "x"))))
        assertTrue(BaseActivity.isHttpFailed(Response.success(BaseResult())))
        assertFalse(BaseActivity.isHttpFailed(Response.success(GeneralResult<String>().apply { isSuccess = true })))
        assertFalse(BaseActivity.isHttpFailed(Response.success("not a result")))
    }

    @Test
    fun executeReportsSuccessFailureAndError() {
        val seen = mutableListOf<String>()
        app.api().getSystemPara("weChat").execute({ seen += it.value.value })
        app.api().summary().execute({ seen += "ok" }, { code, message -> seen += "$code $message" })
        Retrofit.Builder().baseUrl("http://127.0.0.1:9/").addConverterFactory(GsonConverterFactory.create()).build()
            .create(MyApiEndpointInterface::class.java).user.execute({ seen += "ok" }, { _, _ -> }, { seen += "error" })
        // Callbacks may arrive in any order, so the three results are compared as a set.
        waitUntil { seen.size == 3 }
        assertEquals(setOf("quanke_service", "200 请先登录", "error"), seen.toSet())
    }

    @Test
    fun cookiesAreKeptOnePerNameAndSentBack() {
        // One interceptor stores cookies that answers set and the other sends them back on later
        // requests, both through the "setting" preferences.
        val client = OkHttpClient.Builder().addInterceptor(ReceivedCookiesInterceptor(app)).addInterceptor(AddCookiesInterceptor(app)).build()
        val api = Retrofit.Builder().baseUrl(server.baseUrl()).addConverterFactory(GsonConverterFactory.create()).client(client).build()
            .create(MyApiEndpointInterface::class.java)
        val user = User().apply { tbThirdId = "tb_2208731002" }
        // This execute() is Retrofit's synchronous member call, since it takes no lambda. Logging
        // in twice checks that the stored set keeps one cookie per name: only the second token
        // remains.
        api.thirdLogin(user).execute()
        val token = api.thirdLogin(user).execute().body()!!.value
        assertEquals(setOf("token=$token"), app.getSharedPreferences("setting", 0).getStringSet("cookies", null))
        // The user request carries nothing but the cookie, and the server still answers with
        // account 10002.
        assertEquals(10002L, api.user.execute().body()!!.value.id)
    }

    @Test
    fun deviceInfoIsOnlySavedLocallyWhenLoggedOut() {
        // While logged out, saving device info keeps the push token locally, and the call must not
        // log anyone in.
        BaseActivity.saveDeviceInfo(app, "device-token", "brand-model")
        assertEquals("device-token", BaseActivity.getSharePreference(app, "pushToken"))
        assertFalse(BaseActivity.isLoggedIn(app))
    }

    @Test
    fun quitApplicationClosesEveryOpenActivity() {
        val about = start(AboutUsActivity::class.java)
        val wallet = start(WalletActivity::class.java)
        // Both open activities have to finish.
        BaseActivity.quitApplication()
        assertTrue(about.isFinishing && wallet.isFinishing)
    }

    @Test
    fun xiaomiPushNeedsTheBrandAndARecentPushService() {
        // Xiaomi with push service version 104 is refused, and version 105 on a non-Xiaomi brand
        // is refused too, so neither the brand nor the version alone is enough.
        ShadowBuild.setBrand("Xiaomi")
        val service = PackageInfo().apply { packageName = "com.xiaomi.xmsf"; versionCode = 104 }
        shadowOf(app.packageManager).installPackage(service)
        assertFalse(MiPushRegister.checkDevice(app))
        shadowOf(app.packageManager).installPackage(service.apply { versionCode = 105 })
        ShadowBuild.setBrand("google")
        assertFalse(MiPushRegister.checkDevice(app))
    }

    @Test
    fun onceRunsItsFirstBlockOnly() {
        var runs = 0
        val once = Once()
        once.run { runs++ }
        once.run { runs++ }
        assertEquals(1, runs)
    }

    @Test
    fun channelsSortByTheirNumberWithUnnumberedLast() {
        // Channels with a sort number come first in ascending order, and a null sort goes last.
        val channels = listOf(null, 3, 1).map { n -> Channel().apply { sort = n } }.sortedWith(ChannelComparator())
        assertEquals(listOf(1, 3, null), channels.map { it.sort })
    }

    @Test
    fun toastsRepeatOnlyAfterASecond() {
        // The repeated "a" within a second and the empty message are not shown, so only "a" and
        // "b" count; after 1.1 s the same "b" shows again.
        UIUtils.showToast(app, "a")
        UIUtils.showToast(app, "a")
        UIUtils.showToast(app, "")
        UIUtils.showToast(app, "b")
        assertEquals(2, ShadowToast.shownToastCount())
        Thread.sleep(1100)
        UIUtils.showToast(app, "b")
        assertEquals(3, ShadowToast.shownToastCount())
    }
}
