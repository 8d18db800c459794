package mediation.adapters

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

/** A cached ad of the network's ad type T that completes its own fetch future. */
interface FetchableAd<T, A, B> : CachedAd {
    val fetchFuture: SettableFuture<DisplayableFetchResult>
}
