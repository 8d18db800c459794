/*
 * Writes every message under the tag FairBid at the level each method names. isEnabled reports the
 * tag's debug setting, while the logging methods write whatever that setting is.
 */
package com.fyber.fairbid.internal

import android.util.Log

/** The SDK's log, written through android.util.Log under one tag. */
object Logger {
    private const val TAG = "FairBid"

    /** Whether the SDK's debug log is on for its tag. */
    @JvmStatic
    fun isEnabled(): Boolean = Log.isLoggable(TAG, Log.DEBUG)

    @JvmStatic
    fun debug(message: String) {
        Log.d(TAG, message)
    }

    @JvmStatic
    fun debug(message: () -> String) {
        Log.d(TAG, message())
    }

    @JvmStatic
    fun debug(format: String, vararg args: Any?) {
        // String.format uses the default locale, so numbers may print with local digits or
        // separators.
        Log.d(TAG, String.format(format, *args))
    }

    @JvmStatic
    fun info(message: String) {
        Log.i(TAG, message)
    }

    @JvmStatic
    fun warn(message: String) {
        Log.w(TAG, message)
    }

    @JvmStatic
    fun error(message: String) {
        Log.e(TAG, message)
    }

    @JvmStatic
    fun error(message: String, throwable: Throwable?) {
        Log.e(TAG, message, throwable)
    }

    @JvmStatic
    fun trace(throwable: Throwable) {
        // Logs only the throwable, with no message, at warn level.
        Log.w(TAG, throwable)
    }

    @JvmStatic
    fun format(format: String, vararg args: Any?): String = String.format(format, *args)
}
