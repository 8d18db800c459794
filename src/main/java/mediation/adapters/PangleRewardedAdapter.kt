/*
 * Shows a cached Pangle rewarded ad and routes its outcome through AdDisplay. show() sends
 * NOT_READY when no ad is loaded or no activity is in front. Otherwise it attaches a
 * PangleRewardedListener and posts the actual display to the UI executor. grantReward marks the
 * reward as earned on the shared AdDisplay.
 */
package mediation.adapters

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.fyber.fairbid.adtransparency.interceptors.pangle.PangleInterceptor
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger

import java.util.concurrent.ExecutorService

internal class PangleRewardedAdapter(
    instanceId: String,
    contextReference: ContextReference,
    uiExecutorService: ExecutorService,
    metadataProvider: PangleInterceptor,
    val pangleRewarded: PangleRewarded
) : PangleCachedAd<PAGRewardedAd>(
    instanceId, contextReference, uiExecutorService, metadataProvider, Constants.AdType.REWARDED
), RewardableAd {

    override fun getAdapterName(): String = "PangleRewardedAdapter"

    override fun isAvailable(): Boolean = ad != null

    override fun show(): AdDisplay {
        Logger.debug("${getAdapterName()} - show() called")

        if (isAvailable()) {
            val foregroundActivity = contextReference.foregroundActivity
            if (foregroundActivity == null) {
                adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
            } else {
                ad?.apply {
                    // The listener is set before the show task is queued, so the display's
                    // callbacks reach this adapter.
                    setAdInteractionListener(PangleRewardedListener(this@PangleRewardedAdapter))
                    // Inside apply, show(foregroundActivity) resolves to the Pangle ad's own
                    // method, not to this adapter's show().
                    uiExecutorService.execute { show(foregroundActivity) }
                } ?: kotlin.run {
                    adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
                }
            }
        } else {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        }

        return adDisplay
    }

    fun grantReward() {
        adDisplay.rewardListener.set(true)
    }
}
