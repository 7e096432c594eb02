/*
 * Shared Kotlin helpers for API access, preferences, callback-style requests, guarded toasts,
 * decimal truncation and Glide loading. Every execute overload ends in the four-argument execute,
 * which enqueues the call and sends each outcome to exactly one of ok, fail or error. Callers that
 * leave out fail or error get logFail and logError, which only write to the log.
 */
package com.privezo.ticket.util

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.util.Log
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.privezo.ticket.activity.BaseActivity
import com.privezo.ticket.base.model.BaseResult
import com.privezo.ticket.http.HttpControl
import com.privezo.ticket.http.MyApiEndpointInterface
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Returns the endpoint that HttpControl.INSTANCE hands out for this context; AppTest clears
 * HttpControl's static myApiEndpointInterface field before each test.
 */
fun Context.api(): MyApiEndpointInterface = HttpControl.INSTANCE.getInstance(this)

/**
 * The "setting" preferences that BaseActivity.setSharePreference writes.
 */
fun Context.prefs(): SharedPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE)

/**
 * Both extensions would compile to a static execute(Call, …) with the same JVM signature as the
 * top-level execute functions below, so JvmName renames them; Java callers see them as send.
 */
@JvmName("send")
fun <T> Call<T>.execute(ok: (T) -> Unit) = execute(this, ok)

/**
 * error defaults to logError, so callers may pass only ok and fail.
 */
@JvmName("send")
fun <T> Call<T>.execute(ok: (T) -> Unit, fail: (Int, String?) -> Unit, error: (Throwable) -> Unit = ::logError) =
        execute(this, ok, fail, error)

/**
 * Without fail and error, failed or missing answers are only logged and ok does not run for them.
 */
fun <T> execute(call: Call<T>, ok: (T) -> Unit) = execute(call, ok, ::logFail, ::logError)

/**
 * Sends the call; ok gets the body of a successful answer, fail the code and message of an answer
 * that isHttpFailed refuses, error the cause when no answer came.
 */
fun <T> execute(call: Call<T>, ok: (T) -> Unit, fail: (Int, String?) -> Unit, error: (Throwable) -> Unit) {
    // enqueue sends the request off the calling thread; Retrofit on Android delivers these
    // callbacks on the main thread, which is why the tests idle the main looper while they wait.
    call.enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            // isHttpFailed judges both status and body: RulesTest shows that a 500 and an
            // unsuccessful BaseResult both fail, while a successful GeneralResult or a body that
            // is no BaseResult passes.
            if (BaseActivity.isHttpFailed(response)) {
                // The body's own message wins when the body is a BaseResult with a non-null
                // message, otherwise the HTTP reason phrase is used; summary() without login
                // arrives here as code 200 with the body message 请先登录.
                fail(response.code(), (response.body() as? BaseResult)?.message ?: response.message())
                return
            }
            // If a passing response has a null body, !! throws a NullPointerException inside the
            // callback and ok is not called.
            ok(response.body()!!)
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            // Only answer-less outcomes such as a refused connection reach here, and only error
            // hears about them.
            error(t)
        }
    })
}

private fun logFail(code: Int, message: String?) {
    Log.i("execute", "failed $code: $message")
}

private fun logError(t: Throwable) {
    Log.e("execute", "no answer", t)
}

/**
 * Shows a toast only while the context is still usable.
 */
fun safeToast(context: Context?, msg: String?) {
    // A plain Context such as the application always passes; only a null context or an activity
    // that is finishing or destroyed is skipped.
    if (context == null || (context is Activity && (context.isFinishing || context.isDestroyed))) {
        return
    }
    UIUtils.showToast(context, msg)
}

/**
 * Truncates toward zero instead of rounding: 76.44.roundDown(3) gives "76.440" and
 * -1.239.roundDown(2) gives "-1.23". BigDecimal.valueOf starts from the double's shortest decimal
 * form, so 0.1 stays 0.1, and toPlainString keeps the trailing zeros without exponent notation.
 */
fun Double.roundDown(scale: Int): String = BigDecimal.valueOf(this).setScale(scale, RoundingMode.DOWN).toPlainString()

/**
 * Only onResourceReady is overridden, so loaded runs once the image is ready and is not called
 * when loading fails.
 */
fun glideLoad(context: Context, url: String, loaded: (Drawable?) -> Unit) {
    Glide.with(context).load(url).into(object : SimpleTarget<GlideDrawable>() {
        override fun onResourceReady(resource: GlideDrawable?, glideAnimation: GlideAnimation<in GlideDrawable>?) {
            loaded(resource)
        }
    })
}
