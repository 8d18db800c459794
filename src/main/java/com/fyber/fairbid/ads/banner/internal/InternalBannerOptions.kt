package com.fyber.fairbid.ads.banner.internal

import com.fyber.fairbid.ads.banner.BannerSize

/** How a banner is placed: its size. */
class InternalBannerOptions(val bannerSize: BannerSize = BannerSize.SMART)
