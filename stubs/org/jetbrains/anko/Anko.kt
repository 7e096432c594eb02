// Stand-in for the Anko library: starting an activity with extras, system service shortcuts and
// an indeterminate progress dialog.
package org.jetbrains.anko

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import android.view.inputmethod.InputMethodManager

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    val intent = Intent(this, T::class.java)
    putPairExtras(intent, params)
    startActivity(intent)
}

@PublishedApi
internal fun putPairExtras(intent: Intent, params: Array<out Pair<String, Any?>>) {
    for ((key, value) in params) {
        // Only null, Long, String and Boolean pass; an Int or Parcelable throws here, unlike Anko,
        // which puts those and many other types.
        when (value) {
            null -> intent.putExtra(key, null as String?)
            is Long -> intent.putExtra(key, value)
            is String -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException("Extra \"$key\" has unsupported type ${value.javaClass.name}")
        }
    }
}

val Context.telephonyManager: TelephonyManager
    get() = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

val Context.inputMethodManager: InputMethodManager
    get() = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

fun Context.indeterminateProgressDialog(message: String): ProgressDialog {
    val dialog = ProgressDialog(this)
    dialog.isIndeterminate = true
    dialog.setMessage(message)
    dialog.show()
    return dialog
}
