/*
 * Reads the system property on every access, so setting it later redirects the next call. A base B
 * gives B/config and B/event.
 */
package com.fyber.fairbid.internal

/** The addresses of the SDK's backend; the setting `fairbid.backend.url` points them at a server. */
object Endpoints {
    const val BACKEND_URL_SETTING = "fairbid.backend.url"

    @JvmStatic
    val baseUrl: String
        get() = System.getProperty(BACKEND_URL_SETTING) ?: "http://localhost:8080"

    @JvmStatic
    val configUrl: String get() = "$baseUrl/config"

    @JvmStatic
    val eventUrl: String get() = "$baseUrl/event"
}
