// Stand-in for the exchange SDK (an ad service that is not available here): load and show listeners that the callers' callbacks implement.
package marketplace

interface InterstitialLoadListener {
    fun onInterstitialLoaded(ad: CachedAd)
    fun onLoadFailed(error: MarketplaceError)
}

interface RewardedLoadListener {
    fun onRewardedLoaded(ad: MarketplaceRewardedAd)
    fun onLoadFailed(error: MarketplaceError)
}

interface BannerLoadListener {
    fun onBannerLoaded(ad: MarketplaceBanner)
    fun onLoadFailed(error: MarketplaceError)
}

interface MarketplaceShowListener {
    fun onShown()
    fun onImpression()
    fun onClick()
    fun onClosed()
    fun onShowFailed(error: MarketplaceError)
    /** Raised only by rewarded ads, before onClosed. */
    fun onRewarded() {}
}
