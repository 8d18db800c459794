/*
 * Maps InMobi banner callbacks onto one cached banner: a load success or failure completes its
 * fetch future, impressions mark its AdDisplay billable, and clicks send click events.
 */
package mediation.adapters

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.listeners.BannerAdEventListener

/**
 * Ties InMobi banner events to one cached banner and its fetch future.
 */
class InMobiCachedBannerListener(
  private val bannerAd: InMobiCachedBannerAd,
  private val fetchResult: SettableFuture<DisplayableFetchResult>
) : BannerAdEventListener() {
  override fun onAdLoadSucceeded(ad: InMobiBanner) {
    fetchResult.set(DisplayableFetchResult(bannerAd))
  }

  override fun onAdLoadFailed(ad: InMobiBanner, status: InMobiAdRequestStatus) {
    // Every load failure is reported as NO_FILL, carrying InMobi's status message.
    fetchResult.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, status.message)))
  }

  override fun onAdImpression(ad: InMobiBanner) {
    bannerAd.adDisplay.billableImpressionListener.set(true)
  }

  /**
   * Each click sends one event, so repeated clicks each reach the AdDisplay.
   */
  override fun onAdClicked(ad: InMobiBanner) = bannerAd.adDisplay.clickEventStream.sendEvent(true)
}
