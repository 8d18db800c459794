/*
 * Completes a fetch future from Unity Ads load callbacks. A successful load marks the cached ad
 * loaded and sets it as the result, and a failed load sets a FetchFailure.
 */
package mediation.adapters

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.UnityAds

class UnityLoadListener(
  private val fetchResult: SettableFuture<DisplayableFetchResult>,
  private val fullscreenCachedAd: UnityAdsAd
) : IUnityAdsLoadListener {
  val adId = fullscreenCachedAd.instanceId

  override fun onUnityAdsAdLoaded(placementId: String) {
    // The flag is set before the future completes, so anyone waiting on the result already sees it
    // as true.
    fullscreenCachedAd.isLoaded = true
    fetchResult.set(DisplayableFetchResult(fullscreenCachedAd))
  }

  /** An invalid placement is a configuration error; any other failure is no fill. */
  override fun onUnityAdsFailedToLoad(placementId: String, error: UnityAds.UnityAdsLoadError, message: String) {
    val failure = if (error == UnityAds.UnityAdsLoadError.INVALID_ARGUMENT) RequestFailure.CONFIGURATION_ERROR else RequestFailure.NO_FILL
    // The message joins the ad id, error and SDK text, so for instance p1 and error NO_FILL it
    // reads "p1: NO_FILL - " followed by the message.
    fetchResult.set(DisplayableFetchResult(FetchFailure(failure, "$adId: $error - $message")))
  }
}
