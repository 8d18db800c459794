/*
 * Turns InMobi interstitial callbacks into FairBid events. Load outcomes complete the fetch future
 * handed in by the cached ad, and display callbacks go to the AdDisplay read from the cached ad.
 * Subclasses use the protected adDisplay to add reward handling.
 */
package mediation.adapters

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener

/** Completes an InMobi interstitial's fetch and sends its display events to the cached ad's AdDisplay. */
open class InMobiCachedInterstitialListener(
    private val cachedAd: InMobiCachedInterstitialAd,
    private val fetchFuture: SettableFuture<DisplayableFetchResult>
) : InterstitialAdEventListener() {
    /**
     * A getter, so each call reads the cached ad's current AdDisplay rather than a copy taken at
     * construction.
     */
    protected val adDisplay get() = cachedAd.adDisplay

    override fun onAdLoadSucceeded(ad: InMobiInterstitial) {
        fetchFuture.set(DisplayableFetchResult(cachedAd))
    }

    override fun onAdLoadFailed(ad: InMobiInterstitial, status: InMobiAdRequestStatus) {
        // Every load failure is reported as no fill, carrying InMobi's status message.
        fetchFuture.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, status.message)))
    }

    override fun onAdDisplayed(ad: InMobiInterstitial) = adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)

    override fun onAdImpression(ad: InMobiInterstitial) {
        // Billing is completed here, apart from onAdDisplayed, which only marks the show as
        // successful.
        adDisplay.billableImpressionListener.set(true)
    }

    override fun onAdClicked(ad: InMobiInterstitial) = adDisplay.clickEventStream.sendEvent(true)

    override fun onAdDismissed(ad: InMobiInterstitial) {
        adDisplay.closeListener.set(true)
    }
}
