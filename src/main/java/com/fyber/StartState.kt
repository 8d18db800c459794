/*
 * Holds the process-wide start flag and app id. Both are volatile, and markStarted writes the id
 * before the flag, so a thread that sees started also sees the id.
 */
package com.fyber

/** The app id that start kept, and whether the SDK has started. */
object StartState {
    @Volatile
    private var appId: String? = null

    @Volatile
    private var started = false

    /** Keeps the app id and marks the SDK as started. */
    @JvmStatic
    fun markStarted(appId: String) {
        this.appId = appId
        started = true
    }

    /** The app id that start kept. */
    @JvmStatic
    fun getAppId(): String? = appId

    /** Whether the SDK has started. */
    @JvmStatic
    fun isStarted(): Boolean = started
}
