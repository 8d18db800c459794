/*
 * Holds one network's answer within a request, built through a Builder whose price, cpm and demand
 * source default from the network model unless set. The impression id is always the request id.
 */
package com.fyber.fairbid.mediation

import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.display.NetworkModel

/** One network's result in a request: its fetch result, price and cpm, and the adapter that fetched. */
class NetworkResult private constructor(builder: Builder) {
    val fetchResult: FetchResult = builder.fetchResult
    val networkModel: NetworkModel = builder.networkModel
    val networkAdapter: NetworkAdapter? = builder.networkAdapter
    val requestId: String = builder.requestId
    val pricingValue: Double? = builder.pricingValue
    val cpm: Double = builder.cpm
    val extraInstanceData: Map<String, Any> = builder.extraInstanceData
    val demandSource: String = builder.demandSource
    val impressionId: String = requestId
    val advertiserDomain: String? = null
    val creativeId: String? = null
    val campaignId: String? = null

    /**
     * Every setter returns the builder, so calls can be chained before build.
     */
    class Builder(
        internal val fetchResult: FetchResult,
        internal val networkModel: NetworkModel,
        internal val networkAdapter: NetworkAdapter?,
        internal val requestId: String
    ) {
        /**
         * When the pricing value is never set, it and the cpm both take the model's pricing value.
         */
        internal var pricingValue: Double? = networkModel.pricingValue
        internal var cpm: Double = networkModel.pricingValue
        internal var extraInstanceData: Map<String, Any> = emptyMap()
        /**
         * The demand source defaults to the network model's name.
         */
        internal var demandSource: String = networkModel.name

        fun setPricingValue(pricingValue: Double?) = apply { this.pricingValue = pricingValue }
        fun setCpm(cpm: Double) = apply { this.cpm = cpm }
        fun setExtraInstanceData(data: Map<String, Any>) = apply { extraInstanceData = data }
        fun setDemandSource(demandSource: String) = apply { this.demandSource = demandSource }
        fun build() = NetworkResult(this)
    }
}
