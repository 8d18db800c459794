/*
 * Turns the end state of a Unity Ads show into the reward answer on the AdDisplay; everything else
 * is inherited from UnityAdsAd.
 */
package mediation.adapters

import com.fyber.fairbid.adtransparency.interceptors.unityads.UnityAdsInterceptor
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.ContextReference
import com.unity3d.ads.UnityAds

/** A Unity Ads rewarded ad: a show watched to its end grants the reward, a skipped one does not. */
internal class UnityRewardedCachedAd(
    contextReference: ContextReference,
    instanceId: String,
    unityAdsInterceptor: UnityAdsInterceptor,
    adDisplay: AdDisplay
) : UnityAdsAd(unityAdsInterceptor, adDisplay, contextReference, instanceId) {
    override val logTag = "UnityAdsRewardedCachedAd"

    /**
     * COMPLETED sets the reward to true; SKIPPED or any other state sets it to false.
     */
    override fun createShowCallback(): (UnityAds.UnityAdsShowCompletionState) -> Unit = { state ->
        adDisplay.rewardListener.set(state == UnityAds.UnityAdsShowCompletionState.COMPLETED)
    }
}
