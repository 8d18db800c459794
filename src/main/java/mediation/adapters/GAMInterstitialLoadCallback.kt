/*
 * Connects Google's interstitial load callback to one cached ad and its fetch future, and updates
 * the cached ad before it completes the future.
 */
package mediation.adapters

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback

/** Completes an Ad Manager interstitial fetch: keeps the loaded ad in the cached ad, or fails the fetch with the load error. */
class GAMInterstitialLoadCallback(
    private val cachedAd: GAMCachedInterstitialAd,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : AdManagerInterstitialAdLoadCallback() {
    override fun onAdLoaded(ad: AdManagerInterstitialAd) {
        // The ad is stored before the fetch completes, so whoever the future wakes finds the
        // cached ad available.
        cachedAd.onLoad(ad)
        fetchResult.set(DisplayableFetchResult(cachedAd))
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        // Clears any earlier ad before reporting the failure, which AdapterUtils.toFetchFailure
        // converts.
        cachedAd.onFetchError(loadAdError)
        fetchResult.set(DisplayableFetchResult(AdapterUtils.toFetchFailure(loadAdError)))
    }
}
