package mediation.adapters

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.ogury.ed.OguryBannerAdListener

/**
 * Holds the fetch future and the banner ad it reports for.
 */
class OguryCachedBannerAdListener(
    val fetchResult: SettableFuture<DisplayableFetchResult>,
    val oguryCachedBannerAd: OguryCachedBannerAd
) : OguryBannerAdListener
