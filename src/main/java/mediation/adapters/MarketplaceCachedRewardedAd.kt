/*
 * Wraps a marketplace rewarded ad behind the cached-ad interface. load passes the auction response
 * and headers to MarketplaceBridge, with a callback tied to this object and the fetch future. show
 * plays the stored ad on the current foreground activity and reports display events through
 * adDisplay.
 */
package mediation.adapters

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

import marketplace.MarketplaceBridge
import marketplace.MarketplaceRewardedAd

import org.json.JSONObject

internal class MarketplaceCachedRewardedAd(
    private val contextReference: ContextReference,
    private val placementId: String,
    private val marketplaceBridge: MarketplaceBridge,
    override val adDisplay: AdDisplay
) : MarketplaceCachedAd() {

    var ad: MarketplaceRewardedAd? = null

    override fun load(
        fetchResult: SettableFuture<DisplayableFetchResult>,
        auctionResponseBody: JSONObject,
        headers: Map<String, String>
    ) {
        Logger.debug("MarketplaceCachedRewardedAd - load() called")
        marketplaceBridge.loadAd(
            placementId,
            auctionResponseBody,
            headers,
            MarketplaceLoadCallback(this, fetchResult)
        )
    }

    /**
     * Reports false until ad has been set, and after that follows the ad's own availability.
     */
    override fun isAvailable(): Boolean = ad?.isAvailable ?: false

    override fun show(): AdDisplay {
        Logger.debug("MarketplaceCachedRewardedAd - show() called")
        val activity = contextReference.foregroundActivity
        // Showing needs an activity. Without one, an INTERNAL_ERROR event is sent and nothing is
        // shown.
        if (activity == null) {
            adDisplay.displayEventStream.sendEvent(
                DisplayResult(
                    DisplayResult.Error(
                        DisplayResult.ErrorType.INTERNAL_ERROR,
                        "There's no foreground activity to show the rewarded ad",
                        null
                    )
                )
            )
            return adDisplay
        }

        // The show callback is bound to this object, and the same adDisplay is returned for the
        // caller to observe.
        ad?.show(activity, MarketplaceShowCallback(this))

        return adDisplay
    }
}
