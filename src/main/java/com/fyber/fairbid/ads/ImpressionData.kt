/*
 * Describes one impression's revenue and origin. Implementations supply the values, and jsonString
 * builds a fresh JSON text on every read.
 */
package com.fyber.fairbid.ads

import org.json.JSONObject

/** What the app learns about an impression: its payout, its demand and rendering, and where it ran. */
interface ImpressionData {
    enum class PriceAccuracy { UNDISCLOSED, PREDICTED, PROGRAMMATIC }

    val netPayout: Double
    val currency: String
    val priceAccuracy: PriceAccuracy
    val demandSource: String?
    val renderingSdk: String?
    val renderingSdkVersion: String?
    val networkInstanceId: String?
    val placementType: PlacementType
    val countryCode: String?
    val impressionId: String?
    val advertiserDomain: String?
    val creativeId: String?
    val campaignId: String?
    val impressionDepth: Int
    val variantId: String?

    /** The impression data as JSON. */
    val jsonString: String
        get() = JSONObject()
            .put("net_payout", netPayout).put("currency", currency).put("price_accuracy", priceAccuracy.name.lowercase())
            .put("demand_source", demandSource).put("rendering_sdk", renderingSdk).put("rendering_sdk_version", renderingSdkVersion)
            .put("network_instance_id", networkInstanceId).put("placement_type", placementType.name.lowercase())
            .put("country_code", countryCode).put("impression_id", impressionId).put("advertiser_domain", advertiserDomain)
            .put("creative_id", creativeId).put("campaign_id", campaignId).put("impression_depth", impressionDepth)
            .put("variant_id", variantId).toString()
}
