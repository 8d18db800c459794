/*
 * Wraps a marketplace interstitial. load() hands the auction response body and headers to the
 * bridge, with a callback bound to this instance and the caller's fetch future. show() plays
 * whatever cachedAd holds on the current foreground activity. cachedAd is a public var that starts
 * null. Until it is set, isAvailable() reports false and show() returns adDisplay without showing
 * anything.
 */
package mediation.adapters

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

import marketplace.CachedAd
import marketplace.MarketplaceBridge

import org.json.JSONObject

class MarketplaceCachedInterstitialAd(
    val contextReference: ContextReference,
    val placementId: String,
    val marketplaceBridge: MarketplaceBridge,
    override val adDisplay: AdDisplay
) : MarketplaceCachedAd() {

    var cachedAd: CachedAd? = null

    override fun load(
        fetchResult: SettableFuture<DisplayableFetchResult>,
        auctionResponseBody: JSONObject,
        headers: Map<String, String>
    ) {
        Logger.debug("MarketplaceCachedInterstitialAd - load() called")
        marketplaceBridge.loadInterstitial(
            placementId,
            auctionResponseBody,
            headers,
            MarketplaceLoadCallback(this, fetchResult)
        )
    }

    override fun isAvailable(): Boolean =
        cachedAd?.isAvailable ?: false

    override fun show(): AdDisplay {
        Logger.debug("MarketplaceCachedInterstitialAd - show() called")

        val activity = contextReference.foregroundActivity
        if (activity == null) {
            // With no foreground activity, the failure is sent on the display event stream rather
            // than thrown, so the caller still gets adDisplay back and learns of the error through
            // it.
            adDisplay.displayEventStream.sendEvent(
                DisplayResult(
                    DisplayResult.Error(
                        DisplayResult.ErrorType.INTERNAL_ERROR,
                        "There's no foreground activity to show the interstitial",
                        null
                    )
                )
            )
        } else {
            // If cachedAd is still null, the safe call skips showing and no display event is sent
            // at all.
            cachedAd?.showAd(activity, MarketplaceShowCallback(this))
        }

        return adDisplay
    }
}
