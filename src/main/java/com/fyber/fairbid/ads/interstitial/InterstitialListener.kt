/*
 * The callbacks the app implements for interstitials. Each names the placement by its id as a
 * string, and show and show failure also carry the impression data.
 */
package com.fyber.fairbid.ads.interstitial

import com.fyber.fairbid.ads.ImpressionData

/** The app's listener of interstitial placements: their requests, their availability and their shows. */
interface InterstitialListener {
    fun onShow(placementId: String, impressionData: ImpressionData)

    fun onClick(placementId: String)

    fun onHide(placementId: String)

    fun onShowFailure(placementId: String, impressionData: ImpressionData)

    fun onAvailable(placementId: String)

    fun onUnavailable(placementId: String)

    fun onRequestStart(placementId: String)
}
