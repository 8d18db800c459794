/*
 * Bridges HyBid rewarded-ad callbacks to a FetchableAd. The load outcome completes its fetch
 * future, and opening, clicking, the reward and closing go to its AdDisplay listeners.
 */
package mediation.adapters

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import net.pubnative.lite.sdk.rewarded.HyBidRewardedAd

/** Hears a HyBid rewarded ad: completes the cached ad's fetch and sends the show, click, reward and close to its AdDisplay. */
class AdDisplayCallback<T>(
    private val cachedAd: FetchableAd<T, *, *>,
    private val adRequestSettings: AdRequestSettings
) : HyBidRewardedAd.Listener {
    var ad: T? = null
        private set

    fun setAd(ad: T) {
        this.ad = ad
    }

    override fun onRewardedLoaded() {
        cachedAd.fetchFuture.set(DisplayableFetchResult(cachedAd))
    }

    /**
     * Every load error becomes NO_FILL, carrying the throwable's message, which may be null.
     */
    override fun onRewardedLoadFailed(error: Throwable) {
        cachedAd.fetchFuture.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, error.message)))
    }

    override fun onRewardedOpened() {
        cachedAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
        cachedAd.adDisplay.billableImpressionListener.set(true)
    }

    override fun onRewardedClick() = cachedAd.adDisplay.clickEventStream.sendEvent(true)

    override fun onReward() {
        cachedAd.adDisplay.rewardListener.set(true)
    }

    override fun onRewardedClosed() {
        // The reward is settled to false before the close is reported, so a close with no earlier
        // onReward still resolves the reward.
        cachedAd.adDisplay.rewardListener.set(false)
        cachedAd.adDisplay.closeListener.set(true)
    }
}
