package mediation.adapters

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

/** Completes an Ad Manager rewarded fetch, as the AdMob rewarded load callback does. */
class GAMRewardedLoadCallback(cachedAd: GAMCachedRewardedAd, fetchResult: SettableFuture<DisplayableFetchResult>) :
    AdMobRewardedListener(cachedAd, fetchResult)
