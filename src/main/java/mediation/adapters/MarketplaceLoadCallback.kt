/*
 * One callback type serves interstitial, rewarded and banner loads. Each success casts the cached
 * ad to the subclass that matches the callback, stores the loaded exchange ad on it, and then
 * completes the fetch with it.
 */
package mediation.adapters

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import marketplace.BannerLoadListener
import marketplace.CachedAd
import marketplace.InterstitialLoadListener
import marketplace.MarketplaceBanner
import marketplace.MarketplaceError
import marketplace.MarketplaceRewardedAd
import marketplace.RewardedLoadListener

/** Keeps the ad that the exchange loaded in its cached ad and completes the fetch; a failed load is no fill. */
class MarketplaceLoadCallback(
    private val cachedAd: MarketplaceCachedAd,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : InterstitialLoadListener, RewardedLoadListener, BannerLoadListener {
    /**
     * The cast assumes this callback was built with a MarketplaceCachedInterstitialAd; any other
     * subclass throws ClassCastException. The ad is stored before the future completes, so a
     * caller that shows at once finds it.
     */
    override fun onInterstitialLoaded(ad: CachedAd) {
        (cachedAd as MarketplaceCachedInterstitialAd).cachedAd = ad
        fetchResult.set(DisplayableFetchResult(cachedAd))
    }

    override fun onRewardedLoaded(ad: MarketplaceRewardedAd) {
        (cachedAd as MarketplaceCachedRewardedAd).ad = ad
        fetchResult.set(DisplayableFetchResult(cachedAd))
    }

    override fun onBannerLoaded(ad: MarketplaceBanner) {
        (cachedAd as MarketplaceCachedBannerAd).bannerAd = ad
        fetchResult.set(DisplayableFetchResult(cachedAd))
    }

    override fun onLoadFailed(error: MarketplaceError) {
        // Every failure becomes no fill, using the error's toString as the message.
        fetchResult.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, error.toString())))
    }
}
