/*
 * Routes ironSource's instance-keyed interstitial callbacks to FairBid objects kept in two maps.
 * Fetch code puts a future and its cached ad into pendingFetches; a load success or failure
 * removes that entry and completes it, so a second load callback for the same id finds nothing.
 * Display callbacks look the id up in cachedAds, which must be filled before showing. Show failure
 * and close remove the entry, so later events for that id are dropped.
 */
package mediation.adapters

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.logger.IronSourceError
import java.util.concurrent.ConcurrentHashMap

/**
 * ironSource's one interstitial listener: by instance id, completes the pending fetches and sends the
 * display events to the ad that is showing.
 */
class IronSourceInterstitialListener : ISDemandOnlyInterstitialListener {
    /**
     * Holds one entry per instance id; a later put for the same id replaces the earlier future and
     * ad.
     */
    val pendingFetches = ConcurrentHashMap<String, Pair<SettableFuture<DisplayableFetchResult>, IronSourceCachedInterstitialAd>>()
    val cachedAds = ConcurrentHashMap<String, IronSourceCachedInterstitialAd>()

    override fun onInterstitialAdReady(instanceId: String) {
        pendingFetches.remove(instanceId)?.let { (fetchResult, cachedAd) -> fetchResult.set(DisplayableFetchResult(cachedAd)) }
    }

    override fun onInterstitialAdLoadFailed(instanceId: String, error: IronSourceError) {
        pendingFetches.remove(instanceId)?.first?.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, error.errorMessage)))
    }

    override fun onInterstitialAdOpened(instanceId: String) {
        // Looked up without removal, so the entry is still there for the click and close
        // callbacks.
        cachedAds[instanceId]?.adDisplay?.displayEventStream?.sendEvent(DisplayResult.SUCCESS)
    }

    override fun onInterstitialAdShowFailed(instanceId: String, error: IronSourceError) {
        // Removed here, so a failed show ends the ad's events, the same as a close.
        cachedAds.remove(instanceId)?.adDisplay?.displayEventStream?.sendEvent(
            DisplayResult(DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR, error.errorMessage, null))
        )
    }

    override fun onInterstitialAdClicked(instanceId: String) {
        cachedAds[instanceId]?.adDisplay?.clickEventStream?.sendEvent(true)
    }

    override fun onInterstitialAdClosed(instanceId: String) {
        cachedAds.remove(instanceId)?.adDisplay?.closeListener?.set(true)
    }
}
