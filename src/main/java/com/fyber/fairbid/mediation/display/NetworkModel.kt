package com.fyber.fairbid.mediation.display

import com.fyber.fairbid.internal.Constants

/** One network instance of an ad unit: the network's name, its instance id, the ad type and its price. */
data class NetworkModel(
    val name: String,
    val instanceId: String,
    val adType: Constants.AdType,
    val pricingValue: Double
)
