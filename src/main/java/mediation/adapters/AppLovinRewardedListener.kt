/*
 * Bridges AppLovin rewarded-ad callbacks into the cached ad's fetch future, event streams, and
 * reward and close listeners. Load callbacks complete fetchResultFuture, and display callbacks
 * send click and display events and request metadata. The reward outcome is gathered across
 * several calls: playback end and reward verification each record a flag, and adHidden turns the
 * two flags into the reward result before signalling close. For that reason the flags only count
 * if they are set before the ad is hidden.
 */
package mediation.adapters

import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdRewardListener
import com.applovin.sdk.AppLovinAdVideoPlaybackListener
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

internal class AppLovinRewardedListener(val cachedAd: AppLovinCachedRewardedAd) :
    AppLovinAdClickListener,
    AppLovinAdDisplayListener,
    AppLovinAdVideoPlaybackListener,
    AppLovinAdRewardListener,
    AppLovinAdLoadListener {
    /**
     * Set by userRewardVerified and read in adHidden; it starts false, so an ad hidden without
     * verification yields no reward.
     */
    var rewardVerified = false
    var videoFullyWatched = false
    override fun adClicked(appLovinAd: AppLovinAd) {
        cachedAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun adDisplayed(appLovinAd: AppLovinAd) {
        cachedAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
        cachedAd.interceptor.getMetadataForInstance(Constants.AdType.REWARDED, cachedAd.instanceId, ApplovinMetadataCallback(cachedAd))
    }

    override fun adHidden(appLovinAd: AppLovinAd) {
        // A reward is granted only when both flags are true; for example, verified but not fully
        // watched gives false.
        cachedAd.adDisplay.rewardListener.set(rewardVerified && videoFullyWatched)
        if (!cachedAd.adDisplay.rewardListener.isDone) {
            cachedAd.adDisplay.rewardListener.set(false)
        }
        // Close is signalled only after the reward listener has been set.
        cachedAd.adDisplay.closeListener.set(true)
    }

    override fun adReceived(appLovinAd: AppLovinAd) {
        cachedAd.fetchResultFuture.set(DisplayableFetchResult(cachedAd))
    }

    override fun failedToReceiveAd(errorCode: Int) {
        cachedAd.fetchResultFuture.set(
            DisplayableFetchResult(
                FetchFailure(
                    AppLovinAdapter.ErrorCodeMapper.toRequestFailure(errorCode),
                    "No ads available from Applovin"
                )
            )
        )
    }

    override fun videoPlaybackBegan(appLovinAd: AppLovinAd) {
        // No callback needed here
    }

    override fun videoPlaybackEnded(appLovinAd: AppLovinAd, percentViewed: Double, fullyWatched: Boolean) {
        videoFullyWatched = fullyWatched
    }

    override fun userRewardVerified(appLovinAd: AppLovinAd, map: Map<String, String>) {
        rewardVerified = true
    }

    override fun userOverQuota(appLovinAd: AppLovinAd, responseExtras: Map<String, String>) {
        // No callback needed here
    }

    override fun userRewardRejected(appLovinAd: AppLovinAd, map: Map<String, String>) {
        // A rejection completes the reward listener with false at once, without waiting for
        // adHidden.
        cachedAd.adDisplay.rewardListener.set(false)
    }

    override fun validationRequestFailed(appLovinAd: AppLovinAd, errorCode: Int) {
        // No callback needed here
    }
}
