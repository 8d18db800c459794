/*
 * Tracks one ad request for a placement from creation through display. Each instance gets a fresh
 * random request id, a wall-clock start time and flags for the kind of request. The winning
 * network model and the auction data are set later, and displays and display failures collect in
 * thread-safe lists.
 */
package com.fyber.fairbid.mediation.request

import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.display.NetworkModel
import mediation.adapters.Expirable
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/** A request for an ad of a placement, and what happened to it: its network, its auction data and its displays. */
class MediationRequest(val adType: Constants.AdType, val placementId: Int) {
    /**
     * Copies only the five request flags. The copy gets a new request id and start time,
     * isCancelled false, and no network model, auction data, banner options, displays or failures.
     */
    constructor(other: MediationRequest) : this(other.adType, other.placementId) {
        isTestSuiteRequest = other.isTestSuiteRequest
        isAutoRequest = other.isAutoRequest
        isRefresh = other.isRefresh
        isFastFirstRequest = other.isFastFirstRequest
        bannerRefreshInterval = other.bannerRefreshInterval
    }

    val requestId: String = UUID.randomUUID().toString()
    val timeStartedAt: Long = System.currentTimeMillis()
    var isTestSuiteRequest = false
    var isAutoRequest = false
    var isRefresh = false
    var isFastFirstRequest = false
    var isCancelled = false
    var bannerRefreshInterval = 0
    var internalBannerOptions: InternalBannerOptions? = null
    private var networkModel: NetworkModel? = null
    private var auctionData: Expirable? = null
    private var impressionStoreUpdated = false
    /**
     * CopyOnWriteArrayList lets another thread iterate while addDisplay or sendDisplayFailed
     * append. Each reader sees a snapshot, and every add copies the whole list.
     */
    val displays: MutableList<AdDisplay> = CopyOnWriteArrayList()
    val displayFailures: MutableList<DisplayResult> = CopyOnWriteArrayList()

    fun getNetworkModel(): NetworkModel? = networkModel

    /**
     * Takes non-null only, so once set the model can be replaced but not cleared; the same holds
     * for the auction data.
     */
    fun setNetworkModel(networkModel: NetworkModel) {
        this.networkModel = networkModel
    }

    fun getAuctionData(): Expirable? = auctionData

    fun setAuctionData(auctionData: Expirable) {
        this.auctionData = auctionData
    }

    fun isImpressionStoreUpdated(): Boolean = impressionStoreUpdated

    fun setImpressionStoreUpdated(updated: Boolean) {
        impressionStoreUpdated = updated
    }

    fun addDisplay(display: AdDisplay) {
        displays.add(display)
    }

    /** A show of the request that could not happen: its display failure reaches whoever listens. */
    fun sendDisplayFailed(displayResult: DisplayResult) {
        // Appends in call order and keeps duplicates.
        displayFailures.add(displayResult)
    }
}
