package com.fyber.fairbid.mediation.request

import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions
import com.fyber.fairbid.internal.Constants

/** A request for an ad of a placement. */
class MediationRequest(val adType: Constants.AdType, val placementId: Int) {
    var isTestSuiteRequest = false
    var isAutoRequest = false
    var isRefresh = false
    var internalBannerOptions: InternalBannerOptions? = null
}
