/*
 * Wraps a Vungle cached interstitial as the load listener: a successful load completes the fetch
 * future with the ad itself.
 */
package mediation.adapters

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.vungle.warren.LoadAdCallback

class InterstitialLoadCallback(
    val interstitialAd: VungleCachedInterstitial,
    val fetchResult: SettableFuture<DisplayableFetchResult>
) : LoadAdCallback {
    override fun onAdLoad(placementReferenceId: String) {
        fetchResult.set(DisplayableFetchResult(interstitialAd))
    }

    override fun onError(placementReferenceId: String, exception: Throwable) {
        // Any load error is reported as NO_FILL, carrying the exception's message.
        fetchResult.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, exception.message)))
    }
}
