/*
 * Specialises the full-screen base for Ad Manager rewarded ads, with the type fixed to REWARDED
 * and the AdDisplay's reward listener passed into the callback.
 */
package mediation.adapters

import android.app.Activity
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ContextReference
import com.google.android.gms.ads.rewarded.RewardedAd
import java.util.concurrent.ExecutorService

/** An Ad Manager rewarded ad: its reward is sent to the AdDisplay too. */
class GAMCachedRewardedAd(
    adUnitId: String,
    contextReference: ContextReference,
    uiExecutor: ExecutorService,
    activityCheck: ActivityCheck,
    adapter: GamAdapter,
    interceptor: GamInterceptor,
    adDisplay: AdDisplay
) : GAMCachedFullscreenAd<RewardedAd>(
    adUnitId, contextReference, uiExecutor, activityCheck, adapter, interceptor, adDisplay, Constants.AdType.REWARDED
) {
    override fun RewardedAd.present(activity: Activity) {
        val callback = AdMobFullScreenCallback(this@GAMCachedRewardedAd, adDisplay.rewardListener)
        fullScreenContentCallback = callback
        // One callback object serves as both the full-screen callback and the reward listener
        // given to show.
        show(activity, callback)
    }

    override fun onClose() {
        // A reward not earned by the close is settled as not earned.
        adDisplay.rewardListener.set(false)
        // The close completes only after the reward future has been settled.
        super.onClose()
    }
}
