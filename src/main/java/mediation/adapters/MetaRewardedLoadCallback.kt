/*
 * Handles Meta's rewarded video events for both loading and display. The first error completes the
 * fetch, and a later error becomes a show failure. The impression sends both display success and
 * billing, completion grants the reward, and close sets the reward to false before completing the
 * close listener.
 */
package mediation.adapters

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.RewardedVideoAdListener
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

/**
 * Completes a Meta rewarded video's fetch and sends its display events and reward to the cached ad's
 * AdDisplay: the impression is the display; a close without a completed video completes the reward as false.
 */
class MetaRewardedLoadCallback(
    private val cachedAd: MetaCachedRewardedVideoAd,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : RewardedVideoAdListener {
    private val adDisplay get() = cachedAd.adDisplay

    override fun onAdLoaded(ad: Ad) {
        fetchResult.set(DisplayableFetchResult(cachedAd))
    }

    override fun onError(ad: Ad, error: AdError) {
        // When set reports that the future was already completed, the error is sent to the display
        // stream as an INTERNAL_ERROR.
        if (!fetchResult.set(DisplayableFetchResult(FetchFailure(MetaNetworkAdapter.ErrorMapper.toRequestFailure(error), error.errorMessage)))) {
            adDisplay.displayEventStream.sendEvent(
                DisplayResult(DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR, error.errorMessage, null))
            )
        }
    }

    override fun onLoggingImpression(ad: Ad) {
        // This class has no separate display callback, so the impression reports both the display
        // success and the billing.
        adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
        adDisplay.billableImpressionListener.set(true)
    }

    override fun onAdClicked(ad: Ad) = adDisplay.clickEventStream.sendEvent(true)

    override fun onRewardedVideoCompleted() {
        adDisplay.rewardListener.set(true)
    }

    override fun onRewardedVideoClosed() {
        // Set before close, so a close without onRewardedVideoCompleted leaves the reward as
        // false.
        adDisplay.rewardListener.set(false)
        adDisplay.closeListener.set(true)
    }
}
