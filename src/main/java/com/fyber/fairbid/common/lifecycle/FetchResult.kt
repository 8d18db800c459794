package com.fyber.fairbid.common.lifecycle

import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.abstr.CachedAd

/** The outcome of one fetch: when it ended, and its failure or its ad. */
class FetchResult(val time: Long, val fetchFailure: FetchFailure?, val cachedAd: CachedAd? = null) {
    /** Creates fetch results stamped by its clock. */
    class a_2(val clock: Utils.a_2) {
        /** A failed fetch's result, stamped now. */
        fun create(fetchFailure: FetchFailure): FetchResult = FetchResult(clock.currentTimeMillis(), fetchFailure)

        /** A fetched ad's result, stamped now. */
        fun create(cachedAd: CachedAd): FetchResult = FetchResult(clock.currentTimeMillis(), null, cachedAd)
    }
}
