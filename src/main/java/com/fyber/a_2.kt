package com.fyber

/** The app id that start kept, and whether the SDK has started. */
object a_2 {
    @Volatile
    private var appId: String? = null

    @Volatile
    private var started = false

    /** Keeps the app id and marks the SDK as started. */
    @JvmStatic
    fun a(appId: String) {
        this.appId = appId
        started = true
    }

    /** The app id that start kept. */
    @JvmStatic
    fun e(): String? = appId

    /** Whether the SDK has started. */
    @JvmStatic
    fun f(): Boolean = started
}
