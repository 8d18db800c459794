/*
 * Serves as both the full-screen content callback and the reward callback for Google ads. Each
 * event is forwarded, and the callback keeps no state of its own.
 */
package mediation.adapters

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem

/** Sends a Google full-screen ad's display events to its cached ad, and its earned reward to the reward listener when it has one. */
class AdMobFullScreenCallback(
    private val cachedAd: AdMobCachedAd,
    private val rewardListener: SettableFuture<Boolean>? = null
) : FullScreenContentCallback(), OnUserEarnedRewardListener {
    override fun onAdImpression() {
        // Each impression calls both hooks in this order, so the cached ad's SUCCESS display event
        // comes before its billable impression.
        cachedAd.onImpression()
        cachedAd.notifyBillableImpression()
    }

    override fun onAdClicked() = cachedAd.onClick()

    override fun onAdFailedToShowFullScreenContent(adError: AdError) = cachedAd.onShowError(adError)

    override fun onAdDismissedFullScreenContent() = cachedAd.onClose()

    override fun onUserEarnedReward(rewardItem: RewardItem) {
        // Without a reward listener, as for interstitials, an earned reward is ignored.
        rewardListener?.set(true)
    }
}
