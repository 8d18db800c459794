package mediation.adapters

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.mbridge.msdk.out.BannerAdListener

/**
 * Carries the cached banner and the future its fetch result goes to.
 */
class BannerAdListenerAdapter(
    val bannerAd: MintegralCachedBannerAd,
    val fetchResult: SettableFuture<DisplayableFetchResult>
) : BannerAdListener
