/*
 * Picks Vungle's calls with or without a bid token by whether bidToken is set, and is itself the
 * play callback. A play therefore reports SUCCESS on start, the billable impression when viewed,
 * each click, the reward, and on end a false reward followed by the close.
 */
package mediation.adapters

import com.fyber.fairbid.adtransparency.interceptors.vungle.VungleInterceptor
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.vungle.warren.AdConfig
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.Vungle

/** A loaded Vungle rewarded video (with its bid token when programmatic): plays it and sends its events, the reward too, to the AdDisplay. */
class VungleCachedRewardedVideoAd(
    val instanceId: String,
    val adConfig: AdConfig,
    private val metadataProvider: VungleInterceptor,
    private val adDisplay: AdDisplay
) : CachedAd, PlayAdCallback {
    var bidToken: String? = null

    /**
     * A non-null bidToken selects the overload that takes the token; null selects the
     * placement-only one.
     */
    override fun isAvailable(): Boolean = bidToken?.let { Vungle.canPlayAd(instanceId, it) } ?: Vungle.canPlayAd(instanceId)

    override fun show(): AdDisplay {
        Logger.debug("VungleCachedRewardedVideoAd - show() called")
        when {
            !isAvailable() -> adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
            else -> bidToken?.let { Vungle.playAd(instanceId, it, adConfig, this) } ?: Vungle.playAd(instanceId, adConfig, this)
        }
        return adDisplay
    }

    override fun onAdStart(placementReferenceId: String) = adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)

    override fun onAdViewed(placementReferenceId: String) {
        adDisplay.billableImpressionListener.set(true)
    }

    override fun onAdClick(placementReferenceId: String) = adDisplay.clickEventStream.sendEvent(true)

    override fun onAdRewarded(placementReferenceId: String) {
        adDisplay.rewardListener.set(true)
    }

    /**
     * Every end sets the reward to false and then the close; when onAdRewarded came first, its
     * true was set before this false.
     */
    override fun onAdEnd(placementReferenceId: String) {
        adDisplay.rewardListener.set(false)
        adDisplay.closeListener.set(true)
    }

    /**
     * Errors are reported as INTERNAL_ERROR, and a null exception message becomes an empty one.
     */
    override fun onError(placementReferenceId: String, exception: Throwable) = adDisplay.displayEventStream.sendEvent(
        DisplayResult(DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR, exception.message.orEmpty(), null))
    )
}
