package com.fyber.fairbid.ads.banner

/** The size of a banner: the standard one that fits the screen's width, or the 300x250 MREC. */
enum class BannerSize { SMART, MREC }
