/*
 * Adds reward reporting to the interstitial listener and reuses its load and display handling.
 */
package mediation.adapters

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.inmobi.ads.InMobiInterstitial

/** The interstitial listener of an InMobi rewarded ad, which also reports the reward; a close without one completes it as false. */
class InMobiCachedRewardedListener(
    cachedAd: InMobiCachedRewardedAd,
    fetchFuture: SettableFuture<DisplayableFetchResult>
) : InMobiCachedInterstitialListener(cachedAd, fetchFuture) {
    override fun onRewardsUnlocked(ad: InMobiInterstitial, rewards: Map<Any, Any>) {
        adDisplay.rewardListener.set(true)
    }

    override fun onAdDismissed(ad: InMobiInterstitial) {
        // Runs before super, so the reward listener is completed before the close listener.
        adDisplay.rewardListener.set(false)
        super.onAdDismissed(ad)
    }
}
