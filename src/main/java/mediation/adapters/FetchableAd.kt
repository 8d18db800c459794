/*
 * Joins the two ends of a cached ad's life in one type: the future its fetch completes and the
 * AdDisplay that takes its show's events; A, L and S appear in no member.
 */
package mediation.adapters

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

/** A cached ad of a network ad of type [A] that completes its own fetch and sends its show's events to its AdDisplay. */
interface FetchableAd<A, L, S> : CachedAd {
    val fetchFuture: SettableFuture<DisplayableFetchResult>
    val adDisplay: AdDisplay
}
