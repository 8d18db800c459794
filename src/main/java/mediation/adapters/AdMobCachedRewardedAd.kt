/*
 * Wraps one Google rewarded ad for the mediation layer. AdMobRewardedListener calls onLoad or
 * onFetchError to set or clear rewardedAd. show() checks availability, takes the foreground
 * activity and posts showOnActivity to uiExecutor. showOnActivity attaches an
 * AdMobFullScreenCallback that holds the AdDisplay's reward listener. That callback then routes
 * the impression, click, show-error, close and earned-reward events back here and into the shared
 * AdDisplay.
 */
package mediation.adapters

import android.app.Activity

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.adtransparency.interceptors.MetadataProvider
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import com.fyber.fairbid.adtransparency.interceptors.MetadataStore
import com.fyber.fairbid.adtransparency.interceptors.admob.AdMobInterceptor
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.rewarded.RewardedAd

import java.util.concurrent.ExecutorService

/**
 * The companion's showOnActivity reads these properties from the instance it is given.
 */
class AdMobCachedRewardedAd(
    val networkInstanceId: String,
    val contextReference: ContextReference,
    val uiExecutor: ExecutorService,
    val rewardedAdActivityInterceptor: ActivityCheck,
    val adapter: AdMobNetworkAdapter,
    metadataProvider: AdMobInterceptor,
    val adDisplay: AdDisplay
) : AdMobCachedAd() {

    /**
     * The AdMobInterceptor is kept only through its MetadataProvider view, which onImpression
     * uses.
     */
    val metadataProvider: MetadataProvider = metadataProvider

    var rewardedAd: RewardedAd? = null

    override fun onFetchError(error: AdError) {
        Logger.debug("AdMobCachedRewardedAd - onFetchError() triggered - ${error.code} - ${error.message}.")
        // A failed fetch discards any ad held before, so a show after it sends NOT_READY.
        rewardedAd = null
    }

    override fun onLoad(ad: Any) {
        Logger.debug("AdMobCachedRewardedAd - onLoad() triggered")
        // Unchecked cast: a loaded object that is not a RewardedAd throws ClassCastException here.
        rewardedAd = ad as RewardedAd
    }

    override fun onClick() {
        Logger.debug("AdMobCachedRewardedAd - onClick() triggered")
        // Every click callback sends its own event on the click stream.
        adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onShowError(error: AdError) {
        Logger.debug("AdMobCachedRewardedAd - onShowError() triggered - ${error.code} - ${error.message}.")
        // Clearing the ad means a later call to show() reports NOT_READY until a new load.
        rewardedAd = null
        // The interceptor is bound in showOnActivity only when ad transparency is on for rewarded
        // ads.
        contextReference.unbind(rewardedAdActivityInterceptor)

        // The Google AdError is converted into the SDK's display error before it is sent.
        adDisplay.displayEventStream.sendEvent(DisplayResult(AdapterUtils.toDisplayResultError(error)))
    }

    override fun onClose() {
        Logger.debug("AdMobCachedRewardedAd - onClose() triggered")

        // A reward already settled before close is kept; otherwise it resolves to false. The
        // reward is settled before closeListener so it is final when close is seen.
        if (!adDisplay.rewardListener.isDone) {
            // Example: if onUserEarnedReward fires first and sets true, isDone is true and the
            // false here is skipped. A close with no earned reward sets false.
            adDisplay.rewardListener.set(false)
        }

        adDisplay.closeListener.set(true)
    }

    override fun onImpression() {
        Logger.debug("AdMobCachedRewardedAd - onImpression() triggered")
        // Display success is reported on impression, ahead of the metadata lookup. Metadata then
        // arrives separately as a success or failure result.
        adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)

        // The lookup is keyed by the REWARDED type and this networkInstanceId.
        metadataProvider.getMetadataForInstance(
            Constants.AdType.REWARDED,
            networkInstanceId,
            object : MetadataStore.MetadataCallback {
                override fun onSuccess(adMetadata: MetadataReport) {
                    adDisplay.reportAdMetadataListener.set(Result.success(adMetadata))
                }

                override fun onError(error: MissingMetadataException) {
                    Logger.debug("AdMobCachedRewardedAd - $error")
                    // A missing report is logged and passed on as a failed Result instead of being
                    // thrown.
                    adDisplay.reportAdMetadataListener.set(Result.failure(error))
                }

            })
    }

    override fun notifyBillableImpression() {
        // AdMobFullScreenCallback calls this right after onImpression, so the billable impression
        // follows the SUCCESS event.
        adDisplay.billableImpressionListener.set(true)
    }

    /**
     * True only after a load that was not later cleared by a fetch or show error.
     */
    override fun isAvailable(): Boolean = rewardedAd != null

    override fun show(): AdDisplay {
        Logger.debug("AdMobCachedRewardedAd - show() called")
        // The same adDisplay is returned on every path; every outcome, success or failure, arrives
        // through its event streams.
        if (isAvailable()) {
            // Showing needs a foreground activity and runs on uiExecutor. Without one, an
            // INTERNAL_ERROR result is sent instead.
            contextReference.getForegroundActivity()?.let { activity ->
                uiExecutor.execute { showOnActivity(this, activity) }
            } ?: run {
                // Without an activity nothing is posted to uiExecutor and the ad stays held, so
                // isAvailable() stays true for a later show().
                adDisplay.displayEventStream.sendEvent(
                    DisplayResult(
                        DisplayResult.Error(
                            DisplayResult.ErrorType.INTERNAL_ERROR,
                            "There's no activity to start showing the ad",
                            RequestFailure.INTERNAL
                        )
                    )
                )
            }
        } else {
            // Nothing is held, either because no load happened or because an error cleared it, so
            // NOT_READY is sent at once.
            adDisplay.displayEventStream.sendEvent(
                DisplayResult.NOT_READY
            )
        }
        return adDisplay
    }

    companion object {
        /**
         * As a companion function it takes the instance as an argument. It runs on uiExecutor,
         * posted from show().
         */
        private fun showOnActivity(cachedAd: AdMobCachedRewardedAd, activity: Activity) {

            // rewardedAd is read again on the UI thread. If an error cleared it after show(), only
            // a log line is written and no display event is sent.
            cachedAd.rewardedAd?.let { ad ->

                if(cachedAd.adapter.isAdTransparencyEnabledFor(Constants.AdType.REWARDED)){
                    cachedAd.contextReference.bind(cachedAd.rewardedAdActivityInterceptor)
                }

                // Passing the reward listener lets onUserEarnedReward complete it with true.
                val contentCallback = AdMobFullScreenCallback(cachedAd, cachedAd.adDisplay.rewardListener)
                // One listener serves as both the content callback and the reward callback.
                ad.fullScreenContentCallback = contentCallback
                // Google's show takes the reward callback as its second argument, and that is how
                // an earned reward reaches rewardListener.
                ad.show(activity, contentCallback)
            } ?: Logger.error("AdMobCachedRewardedAd - Rewarded ad was not loaded")
        }
    }
}
