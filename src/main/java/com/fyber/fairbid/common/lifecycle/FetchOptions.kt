/*
 * Carries one network fetch's parameters. Only the network name, ad type and instance id are
 * required; the rest default to absent or false.
 */
package com.fyber.fairbid.common.lifecycle

import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.sdk.placements.Placement

/** What one network fetch asks for. */
class FetchOptions(
    val networkName: String,
    val adType: Constants.AdType,
    val networkInstanceId: String,
    val placement: Placement? = null,
    val adRequestId: String = "",
    val isTablet: Boolean = false,
    val internalBannerOptions: InternalBannerOptions? = null,
    val pmnAd: PmnAd? = null,
    val marketplaceAuctionResponse: MarketplaceAuctionResponse? = null,
    val isHybridSetup: Boolean = false
) {
    /**
     * Computed on each read; true exactly when a programmatic ad is attached.
     */
    val isPmnLoad: Boolean get() = pmnAd != null
}
