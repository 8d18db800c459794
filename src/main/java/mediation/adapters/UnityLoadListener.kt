package mediation.adapters

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.unity3d.ads.IUnityAdsLoadListener

class UnityLoadListener(
  private val fetchResult: SettableFuture<DisplayableFetchResult?>,
  private val fullscreenCachedAd: UnityAdsAd
) : IUnityAdsLoadListener {
  /**
   * Read once at construction, so later instanceId changes are not seen.
   */
  val adId = fullscreenCachedAd.instanceId

}
