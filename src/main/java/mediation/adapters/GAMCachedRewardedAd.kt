package mediation.adapters

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import com.fyber.fairbid.adtransparency.interceptors.MetadataStore
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.rewarded.RewardedAd
import java.util.concurrent.ExecutorService

/** An Ad Manager rewarded ad: shown on the UI thread over the foreground activity, its display events and reward sent to the AdDisplay. */
class GAMCachedRewardedAd(
    val adUnitId: String,
    val contextReference: ContextReference,
    private val uiExecutor: ExecutorService,
    private val activityCheck: ActivityCheck,
    private val adapter: GamAdapter,
    private val interceptor: GamInterceptor,
    private val adDisplay: AdDisplay
) : AdMobCachedAd() {
    var rewardedAd: RewardedAd? = null

    override fun isAvailable(): Boolean = rewardedAd != null

    override fun show(): AdDisplay {
        Logger.debug("GAMCachedRewardedAd - show() called")
        val activity = contextReference.foregroundActivity
        when {
            !isAvailable() -> adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
            activity == null -> adDisplay.displayEventStream.sendEvent(
                DisplayResult(
                    DisplayResult.Error(
                        DisplayResult.ErrorType.INTERNAL_ERROR,
                        "There's no activity to start showing the ad",
                        RequestFailure.INTERNAL
                    )
                )
            )
            else -> uiExecutor.execute {
                rewardedAd?.run {
                    if (adapter.isAdTransparencyEnabledFor(Constants.AdType.REWARDED)) {
                        contextReference.bind(activityCheck)
                    }
                    val callback = AdMobFullScreenCallback(this@GAMCachedRewardedAd, adDisplay.rewardListener)
                    fullScreenContentCallback = callback
                    show(activity, callback)
                } ?: Logger.error("GAMCachedRewardedAd - Rewarded ad was not loaded")
            }
        }
        return adDisplay
    }

    override fun onLoad(ad: Any) {
        Logger.debug("GAMCachedRewardedAd - onLoad() triggered")
        rewardedAd = ad as RewardedAd
    }

    override fun onFetchError(error: AdError) {
        Logger.debug("GAMCachedRewardedAd - onFetchError() triggered - ${error.code} - ${error.message}.")
        rewardedAd = null
    }

    override fun onImpression() {
        adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
        interceptor.getMetadataForInstance(Constants.AdType.REWARDED, adUnitId, object : MetadataStore.MetadataCallback {
            override fun onSuccess(adMetadata: MetadataReport) {
                adDisplay.reportAdMetadataListener.set(Result.success(adMetadata))
            }

            override fun onError(error: MissingMetadataException) {
                adDisplay.reportAdMetadataListener.set(Result.failure(error))
            }
        })
    }

    override fun notifyBillableImpression() {
        adDisplay.billableImpressionListener.set(true)
    }

    override fun onClick() {
        adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onShowError(error: AdError) {
        Logger.debug("GAMCachedRewardedAd - onShowError() triggered - ${error.code} - ${error.message}.")
        rewardedAd = null
        contextReference.unbind(activityCheck)
        adDisplay.displayEventStream.sendEvent(DisplayResult(AdapterUtils.toDisplayResultError(error)))
    }

    override fun onClose() {
        // A reward not earned by the close is settled as not earned.
        adDisplay.rewardListener.set(false)
        adDisplay.closeListener.set(true)
    }
}
