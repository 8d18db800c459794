/*
 * Shows an IronSource demand-only rewarded video for one instance. It checks availability in
 * isAvailable and again at show time.
 */
package mediation.adapters

import com.fyber.fairbid.adtransparency.interceptors.MetadataProvider
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.ironsource.mediationsdk.IronSource

class IronSourceCachedRewardedAd(
    val instanceId: String,
    val contextReference: ContextReference,
    val rewardedListener: IronSourceRewardedListener,
    val metadataProvider: MetadataProvider,
    adDisplay: AdDisplay,
) : AbstractCachedAd(instanceId, contextReference, adDisplay) {
    override fun isAvailable(): Boolean =
        IronSource.isISDemandOnlyRewardedVideoAvailable(instanceId)

    override fun show(): AdDisplay {
        Logger.debug("IronSourceCachedRewardedAd - show() called")

        // Both branches return adDisplay. When the instance is not ready, NOT_READY is sent,
        // takeUnless yields null and the elvis falls back to the same display.
        return adDisplay.takeUnless {
            if (!IronSource.isISDemandOnlyRewardedVideoAvailable(instanceId)) {
                adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
                true
            } else {
                // The ad is registered under instanceId before showing, so the rewarded listener
                // can look it up.
                rewardedListener.cachedRewardedAds[instanceId] = this
                IronSource.showISDemandOnlyRewardedVideo(instanceId)
                false
            }
        } ?: adDisplay
    }
}
