/*
 * Completes a Pangle interstitial load. An error code is mapped to a fetch failure and passed to
 * onLoadError. A loaded ad is stored on the cached ad before its fetch future is set, so whatever
 * receives the result finds the ad in place.
 */
package mediation.adapters

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

class PangleInterstitialListener(val adapter: PangleCachedInterstitialAd) :
    PAGInterstitialAdLoadListener {
    override fun onError(code: Int, message: String) {
        val error = PangleErrorMapper.toFetchFailure(code)
        adapter.onLoadError(error)
    }
    override fun onAdLoaded(pangleInterstitial: PAGInterstitialAd) {
       with(adapter){
           ad = pangleInterstitial
           fetchResult.set(DisplayableFetchResult(this))
       }

    }
}
