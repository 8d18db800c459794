/*
 * Unity Ads interstitial built on UnityAdsAd that supplies its log tag, its ad type and a show
 * callback that discards the completion state.
 */
package mediation.adapters

import com.fyber.fairbid.adtransparency.interceptors.unityads.UnityAdsInterceptor
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ContextReference
import com.unity3d.ads.UnityAds

internal class UnityAdsInterstitialCachedAd(
    metadataProvider: UnityAdsInterceptor,
    adDisplay: AdDisplay,
    contextReference: ContextReference,
    placementId: String
) : UnityAdsAd(
    metadataProvider, adDisplay, contextReference,
    placementId
) {

    override val logTag = "UnityAdsInterstitialCachedAd"

    fun getAdType() = Constants.AdType.INTERSTITIAL

    /**
     * Returns one shared stateless object rather than a new lambda on each call.
     */
    override fun createShowCallback(): (UnityAds.UnityAdsShowCompletionState) -> Unit = CompletionStateHandler

    // Interstitials ignore the completion state
    private object CompletionStateHandler : (UnityAds.UnityAdsShowCompletionState) -> Unit {
        /**
         * Does nothing for every state, whether the ad was skipped or completed.
         */
        override fun invoke(state: UnityAds.UnityAdsShowCompletionState) = Unit
    }

}
