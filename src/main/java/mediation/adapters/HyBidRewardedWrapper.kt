/*
 * Base for a HyBid rewarded ad that is created during construction through the Verve SDK wrapper
 * and shown on demand. The constructor first builds a display callback bound to this object, then
 * creates the ad with or without an app token. Showing checks readiness and reports NOT_READY on
 * the display stream instead of showing.
 */
package mediation.adapters

import android.content.Context
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import net.pubnative.lite.sdk.rewarded.HyBidRewardedAd

abstract class HyBidRewardedWrapper(
    verveSDKAPIWrapper: VerveSdkApiWrapper,
    context: Context,
    zoneId: String,
    appToken: String?,
    override val adDisplay: AdDisplay
) : FetchableAd<HyBidRewardedAd, Any, Any> {

    override val fetchFuture = SettableFuture.create<DisplayableFetchResult>()
    val rewardedAd: HyBidRewardedAd

    init {
        @Suppress("LeakingThis")
        val adDisplayListener = AdDisplayCallback<HyBidRewardedAd>(this, AdRequestSettings())
        rewardedAd = if (appToken != null) {
            verveSDKAPIWrapper.createRewardedAdWithAppToken(
                context, zoneId, appToken, adDisplayListener
            )
        } else {
            verveSDKAPIWrapper.createRewardedAd(context, zoneId, adDisplayListener)
        }
        // The ad only exists after the create call, which itself needed the callback, so the
        // callback receives the ad here.
        adDisplayListener.setAd(rewardedAd)
    }

    override fun isAvailable() = rewardedAd.isReady

    override fun show(): AdDisplay {
        when (rewardedAd.isReady) {
            true -> rewardedAd.show()
            false -> adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        }
        return adDisplay
    }
}
