/*
 * Three stored settings, with defaults of false, false and an empty string. MainFragment reads
 * showRedpack and redpackUrl.
 */
package com.privezo.ticket.model

import com.chibatching.kotpref.KotprefModel

object CommonPrefs : KotprefModel() {
    var useH5 by booleanPref(false)
    var showRedpack by booleanPref(false)
    var redpackUrl by stringPref("")
}
