/*
 * The callbacks the app implements for rewarded placements: the same events as for interstitials,
 * by placement id as a string, plus a completion that says whether the user was rewarded.
 */
package com.fyber.fairbid.ads.rewarded

import com.fyber.fairbid.ads.ImpressionData

/** The app's listener of rewarded placements: their requests, their availability, their shows and rewards. */
interface RewardedListener {
    fun onShow(placementId: String, impressionData: ImpressionData)

    fun onClick(placementId: String)

    fun onHide(placementId: String)

    fun onShowFailure(placementId: String, impressionData: ImpressionData)

    fun onAvailable(placementId: String)

    fun onUnavailable(placementId: String)

    fun onRequestStart(placementId: String)

    fun onCompletion(placementId: String, userRewarded: Boolean)
}
