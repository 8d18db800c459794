/*
 * Base type for exchange ads. Subclasses load from the auction response body and headers, complete
 * the given future, and expose the AdDisplay that the show callbacks report to.
 */
package mediation.adapters

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import org.json.JSONObject

/** An exchange ad, loaded from an auction response and shown through its AdDisplay. */
abstract class MarketplaceCachedAd : CachedAd {
    abstract val adDisplay: AdDisplay

    abstract fun load(fetchResult: SettableFuture<DisplayableFetchResult>, auctionResponseBody: JSONObject, headers: Map<String, String>)
}
