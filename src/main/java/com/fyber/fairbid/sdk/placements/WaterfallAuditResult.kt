package com.fyber.fairbid.sdk.placements

import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.request.MediationRequest
import mediation.adapters.AdUnit

/** The outcome of a placement's waterfall: every network's result, by descending cpm, and the winner. */
class WaterfallAuditResult(
    val placement: Placement,
    val adUnit: AdUnit,
    val mediationRequest: MediationRequest,
    val winner: NetworkResult?,
    val startedAt: Long,
    val endedAt: Long,
    val results: List<NetworkResult>
) {
    /** A waterfall that ran no network. */
    constructor(placement: Placement, adUnit: AdUnit, mediationRequest: MediationRequest, startedAt: Long, endedAt: Long) :
        this(placement, adUnit, mediationRequest, null, startedAt, endedAt, emptyList())
}
