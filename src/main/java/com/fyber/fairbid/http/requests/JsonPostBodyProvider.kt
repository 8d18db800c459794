/*
 * getBytes serialises the object anew as UTF-8 on each call.
 */
package com.fyber.fairbid.http.requests

import org.json.JSONObject

/** A JSON request body. */
class JsonPostBodyProvider(private val body: JSONObject) {
    val contentType: String get() = "application/json"

    fun getBytes(): ByteArray = body.toString().toByteArray(Charsets.UTF_8)
}
