/*
 * Extends the shared Ogury fetch listener with the reward. A granted reward completes the
 * AdDisplay's reward as true. A close completes it as false and then runs the parent's close
 * handling.
 */
package mediation.adapters

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.ogury.ed.OguryOptinVideoAdListener

/** Completes an Ogury opt-in video fetch and sends its display events, the reward among them, to the cached ad's AdDisplay. */
class OguryCachedRewardedAdListener(
    fetchResult: SettableFuture<DisplayableFetchResult>,
    cachedRewardedAd: OguryOptinCachedAd
) : OguryCachedAdListener<OguryOptinCachedAd>(fetchResult, cachedRewardedAd), OguryOptinVideoAdListener {
    override fun onAdRewarded() {
        oguryCachedAd.adDisplay.rewardListener.set(true)
    }

    /** A close without a reward completes the reward as false. */
    override fun onAdClosed() {
        oguryCachedAd.adDisplay.rewardListener.set(false)
        // The reward is settled before the parent's close handling runs.
        super<OguryCachedAdListener>.onAdClosed()
    }
}
