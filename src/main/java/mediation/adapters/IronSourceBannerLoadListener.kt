package mediation.adapters

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener

/**
 * Carries the cached banner and the fetch future for the demand-only banner callbacks.
 */
class IronSourceBannerLoadListener(
    val cachedBannerAd: IronSourceCachedBannerAd,
    val fetchResult: SettableFuture<DisplayableFetchResult>,
) : ISDemandOnlyBannerListener
