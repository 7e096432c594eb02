/*
 * Builds a Gson instance with default settings.
 */
package com.privezo.ticket.http

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GsonBuilderUtil {
    fun create(): Gson = GsonBuilder().create()
}
