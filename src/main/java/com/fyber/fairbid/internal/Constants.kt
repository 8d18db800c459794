/*
 * Holds SDK-wide values; AdType keys both metadata and fetches by ad format.
 */
package com.fyber.fairbid.internal

/** The SDK's constants. */
object Constants {
    const val MINIMUM_SUPPORTED_SDK_VERSION = 21

    enum class AdType {
        INTERSTITIAL, REWARDED, BANNER, UNKNOWN
    }
}
