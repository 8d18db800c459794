/*
 * Holds either a cached ad or a fetch failure; the public constructors set exactly one of the two.
 */
package com.fyber.fairbid.mediation.abstr

import com.fyber.fairbid.common.lifecycle.FetchFailure

/** The outcome of a network fetch: the cached ad, or the failure. */
class DisplayableFetchResult private constructor(val cachedAd: CachedAd?, val fetchFailure: FetchFailure?) {
    constructor(cachedAd: CachedAd) : this(cachedAd, null)

    constructor(fetchFailure: FetchFailure) : this(null, fetchFailure)

    /**
     * Success depends only on whether a cached ad is present.
     */
    val isSuccess: Boolean get() = cachedAd != null
}
