package mediation.adapters

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.inmobi.ads.listeners.BannerAdEventListener

/**
 * Ties InMobi banner events to one cached banner and its fetch future.
 */
class CachedBannerListener2(
  private val bannerAd: InMobiCachedBannerAd,
  private val fetchResult: SettableFuture<DisplayableFetchResult>
) : BannerAdEventListener()
