/*
 * Wraps a Meta rewarded video. isAvailable and show both read the SDK's isAdLoaded at call time,
 * and show returns the AdDisplay whether it showed the video or sent NOT_READY.
 */
package mediation.adapters

import com.facebook.ads.RewardedVideoAd
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.CachedAd

/** A pre-loaded Meta rewarded video; a show before it is loaded sends NOT_READY. */
class MetaCachedRewardedVideoAd(val rewardedVideoAd: RewardedVideoAd, val adDisplay: AdDisplay) : CachedAd {
    override fun isAvailable(): Boolean = rewardedVideoAd.isAdLoaded

    override fun show(): AdDisplay {
        Logger.debug("MetaCachedRewardedVideoAd - show() called")
        if (!rewardedVideoAd.isAdLoaded) adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY) else rewardedVideoAd.show()
        return adDisplay
    }
}
