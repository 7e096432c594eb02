/*
 * Base class for the Robolectric tests. It starts the stub API server lazily and points the app at
 * it, clears HttpControl's cached field before each test, and offers helpers to run the main
 * looper, poll for asynchronous answers, start activities, click, read toasts, log in and collect
 * visible texts. Network answers come back through the main looper, so tests poll with waitUntil,
 * which idles that looper between checks.
 */
package com.privezo.ticket

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.privezo.ticket.activity.BaseActivity
import com.privezo.ticket.activity.LoginActivity
import com.privezo.ticket.http.HttpControl
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.ApiServer
import java.util.concurrent.TimeUnit

/** Runs the app against one stub API server per JVM; the test plays the host and the user. */
abstract class AppTest {
    companion object {
        /**
         * Port 0 lets the OS choose a free port. Constant.HOST reads quank.server only once, when
         * Constant is initialized, so the property has to be set before anything first touches
         * Constant.
         */
        val server: ApiServer by lazy { ApiServer.start(0).also { System.setProperty("quank.server", it.baseUrl()) } }
    }

    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun freshClient() {
        // Touching server starts it on first use and sets quank.server before any request is made.
        server
        // Reflection sets the static myApiEndpointInterface field of HttpControl to null, so no
        // test inherits the value that an earlier test left there.
        HttpControl::class.java.getDeclaredField("myApiEndpointInterface").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Runs the main looper's due tasks and advances its clock by ms; posted callbacks and delayed
     * work run only during such calls.
     */
    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)

    fun waitUntil(what: String = "answer", done: () -> Boolean) {
        // Gives up after 8 seconds of wall-clock time, and check throws an IllegalStateException
        // that names what was awaited.
        val end = System.currentTimeMillis() + 8000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "no $what in time" }
            // Each round idles the looper so posted callbacks run, then sleeps 10 ms so background
            // network threads and the stub server can move on.
            idle()
            Thread.sleep(10)
        }
    }

    /**
     * setup() drives create, start, post-create, resume and visible, so the returned activity is
     * on screen.
     */
    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(cls, intent).setup().get()

    /** Starts the activity that the app asked for last. */
    fun next(): Activity {
        // nextStartedActivity removes the intent it returns, so the same start is never handed out
        // twice.
        val intent = shadowOf(app).nextStartedActivity ?: error("nothing started")
        @Suppress("UNCHECKED_CAST")
        return start(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    fun nextIntent(): Intent = shadowOf(app).nextStartedActivity ?: error("nothing started")

    /**
     * performClick returns false when no click listener ran, and check then fails the test.
     */
    fun click(activity: Activity, id: Int) = check(activity.findViewById<View>(id).performClick())

    /**
     * Null when no toast has been shown.
     */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** Signs in through LoginActivity as the device's Taobao account openId (a user of the stub data or a new one). */
    fun login(openId: String = "tb_2208731001") {
        // commit writes synchronously, so the openId is stored before LoginActivity starts.
        app.getSharedPreferences("alibc_login_standin", 0).edit().putString("openId", openId).commit()
        val login = start(LoginActivity::class.java)
        click(login, R.id.login_btn)
        // The login screen has to finish by itself once the sign-in answer arrives, and isLoggedIn
        // must then hold, or check fails the test.
        waitUntil("login") { login.isFinishing }
        check(BaseActivity.isLoggedIn(app))
    }

    /**
     * Walks the view tree depth-first and keeps the non-blank text of each shown TextView; buttons
     * count too, because they extend TextView. isShown also requires every ancestor to be visible.
     */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() && view.isShown }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }
}
