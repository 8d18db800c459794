/*
 * As a data class, two failures are equal when both kind and message match, and toString shows
 * both; UNKNOWN and TIMEOUT are shared instances.
 */
package com.fyber.fairbid.common.lifecycle

import com.fyber.fairbid.ads.RequestFailure

/** A failed fetch: its kind and message. */
data class FetchFailure(val errorType: RequestFailure, val message: String?) {
    companion object {
        @JvmField
        val UNKNOWN = FetchFailure(RequestFailure.UNKNOWN, "Unknown error")

        @JvmField
        val TIMEOUT = FetchFailure(RequestFailure.TIMEOUT, "The fetch timed out")
    }
}
