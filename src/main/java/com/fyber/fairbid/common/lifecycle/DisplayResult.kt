/*
 * Represents a show outcome through four fields, set only via the private constructor and its two
 * public forms. An error result has isSuccess false and no banner; a banner result is a success
 * carrying the banner.
 */
package com.fyber.fairbid.common.lifecycle

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.banner.BannerWrapper

/** The outcome of a show: success, a shown banner, a destroyed banner, or an error. */
class DisplayResult private constructor(
    val isSuccess: Boolean,
    val bannerWrapper: BannerWrapper?,
    val error: Error?,
    val wasBannerDestroyed: Boolean
) {
    enum class ErrorType { INTERNAL_ERROR, NOT_READY, REQUEST_ERROR, TIMEOUT }

    class Error(val errorType: ErrorType, val errorMessage: String, val requestFailure: RequestFailure?)

    constructor(error: Error) : this(false, null, error, false)

    constructor(bannerWrapper: BannerWrapper) : this(true, bannerWrapper, null, false)

    /**
     * Null for every result that has no error.
     */
    val errorMessage: String? get() = error?.errorMessage

    /** How long a TIMEOUT show waited, in ms; no show in the SDK times out yet, so it is 0. */
    val displayTimeout: Int = 0

    companion object {
        @JvmField
        val SUCCESS = DisplayResult(true, null, null, false)

        @JvmField
        val NOT_READY = DisplayResult(Error(ErrorType.NOT_READY, "The ad is not ready", null))

        /**
         * Counts as a success; only wasBannerDestroyed tells it apart from SUCCESS.
         */
        @JvmField
        val BANNER_DESTROYED = DisplayResult(true, null, null, true)
    }
}
