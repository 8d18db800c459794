/*
 * Connects one Google Mobile Ads interstitial load to a mediation fetch. On success, the cached ad
 * takes the loaded ad and the future completes with it. On failure, the cached ad records the
 * error and the future completes with a mapped RequestFailure.
 */
package mediation.adapters

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class AdMobInterstitialLoadCallback(cachedAd: AdMobCachedInterstitialAd,
                                    private val fetchResult: SettableFuture<DisplayableFetchResult>) : InterstitialAdLoadCallback() {

    private val cachedAd: AdMobCachedAd = cachedAd

    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        // The cached ad is given the loaded interstitial before the future completes, so anything
        // reacting to the result finds it already populated.
        cachedAd.onLoad(interstitialAd)
        fetchResult.set(DisplayableFetchResult(cachedAd))
    }

    override fun onAdFailedToLoad(loadError: LoadAdError) {
        cachedAd.onFetchError(loadError)
        // AdMob load error codes
        val failureType = when (loadError.code) {
            0 -> RequestFailure.INTERNAL
            1 -> RequestFailure.CONFIGURATION_ERROR
            2 -> RequestFailure.NETWORK_ERROR
            3 -> RequestFailure.NO_FILL
            else -> RequestFailure.UNKNOWN
        }
        fetchResult.set(DisplayableFetchResult(FetchFailure(failureType, loadError.message)))
    }
}
