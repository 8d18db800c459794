/*
 * Models an app placement and builds the map of placements from the config's JSON array. fromJson
 * walks each entry and resolves its ad type by name, ignoring case. It then parses the ad units,
 * with their network instances and capping rules, and gives each unit's configuration the SDK-wide
 * settings for that ad type as default provider. Lookups by an id the config lacks use
 * DUMMY_PLACEMENT, whose defaultAdUnit is AdUnit.NO_AD_UNIT because it has no ad units.
 */
package com.fyber.fairbid.sdk.placements

import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.display.NetworkModel
import mediation.adapters.AdTypeConfig
import mediation.adapters.AdUnit
import mediation.adapters.CappingRule
import mediation.adapters.ImpressionDatabase
import mediation.adapters.NetworksConfig
import mediation.adapters.SdkConfiguration
import org.json.JSONArray
import org.json.JSONObject

/** A placement of the app: its id, name, ad type, ad units, capping and fallback flags. */
class Placement(
    val id: Int,
    val name: String,
    val adType: Constants.AdType,
    val adUnits: List<AdUnit>,
    private val cappingRules: List<CappingRule> = emptyList(),
    private val exchangeFallback: Boolean = true,
    private val mediationFallback: Boolean = true
) {
    /**
     * The first ad unit in config order. An empty list gives NO_AD_UNIT rather than throwing.
     */
    val defaultAdUnit: AdUnit get() = adUnits.firstOrNull() ?: AdUnit.NO_AD_UNIT

    /** Whether a capping rule of the placement has run out of impressions. */
    fun isCapped(impressions: ImpressionDatabase): Boolean =
        cappingRules.any { impressions.countForPlacement(id, it.periodSeconds) >= it.count }

    fun canFallbackToExchange(): Boolean = exchangeFallback

    fun canFallbackToMediation(): Boolean = mediationFallback

    companion object {
        /** Stands for a placement id that the config does not hold. */
        @JvmField
        val DUMMY_PLACEMENT = Placement(0, "", Constants.AdType.UNKNOWN, emptyList())

        /**
         * The placements of the config by id: `[{"id": 1, "name": "...", "ad_type": "interstitial",
         * "capping": [{"count": 3, "period": 3600}], "exchange_fallback": true, "mediation_fallback": true,
         * "ad_units": [{"id": 1, "name": "...", "url": "/auction", "fallback_mode": 0, "configuration": {"tta": 60},
         * "instances": [{"network": "...", "instance_id": "...", "pricing_value": 1.0, "type": 0}]}]}]`.
         */
        @JvmStatic
        fun fromJson(json: JSONArray?, sdkConfiguration: SdkConfiguration, networksConfig: NetworksConfig): Map<Int, Placement> {
            val placements = LinkedHashMap<Int, Placement>()
            // A null array gives zero iterations, so the !! only runs when json is non-null.
            // Elements that are not objects are skipped.
            for (i in 0 until (json?.length() ?: 0)) {
                val placement = json!!.optJSONObject(i) ?: continue
                // An unknown or missing ad_type maps to UNKNOWN. Case is ignored, so
                // "INTERSTITIAL" and "interstitial" pick the same value.
                val adType = Constants.AdType.values().firstOrNull {
                    it.name.equals(placement.optString("ad_type"), ignoreCase = true)
                } ?: Constants.AdType.UNKNOWN
                // A missing id reads as 0. A later entry with the same id replaces the earlier one
                // but keeps the first entry's position in the map.
                val id = placement.optInt("id")
                // The SDK-wide settings for the ad type, looked up by its lower-case name.
                // Anything that is not an AdTypeConfig gives null, and the ad units then get no
                // default provider.
                val fallback = sdkConfiguration.get(adType.name.lowercase()) as? AdTypeConfig
                // A missing exchange_fallback or mediation_fallback reads as true.
                placements[id] = Placement(
                    id, placement.optString("name"), adType,
                    objects(placement.optJSONArray("ad_units")).map { adUnit(it, adType, fallback) },
                    cappingRules(placement.optJSONArray("capping")),
                    placement.optBoolean("exchange_fallback", true),
                    placement.optBoolean("mediation_fallback", true)
                )
            }
            return placements
        }

        /**
         * Keeps only the array elements that are objects, in order. A null array gives an empty
         * list.
         */
        private fun objects(json: JSONArray?): List<JSONObject> = (0 until (json?.length() ?: 0)).mapNotNull { json!!.optJSONObject(it) }

        /**
         * A missing count or period reads as 0.
         */
        private fun cappingRules(json: JSONArray?) = objects(json).map { CappingRule(it.optInt("count"), it.optLong("period")) }

        private fun adUnit(json: JSONObject, adType: Constants.AdType, fallback: AdTypeConfig?): AdUnit {
            val id = json.optInt("id")
            val name = json.optString("name")
            // Each instance takes the placement's ad type and its unit's id and name. A missing
            // pricing_value is 0.0, a missing type is TRADITIONAL, and a missing pricing_model,
            // variant_id or network_id is 0.
            val models = objects(json.optJSONArray("instances")).map {
                NetworkModel(
                    it.optString("network"), it.optString("instance_id"), adType, it.optDouble("pricing_value", 0.0),
                    it.optInt("type", NetworkModel.TRADITIONAL), it.optInt("pricing_model"), it.optInt("variant_id"),
                    id, name, it.optInt("network_id")
                )
            }
            // The unit's own configuration gets the ad type's SDK-wide settings as default
            // provider, or null when fromJson found none.
            val config = AdTypeConfig(json.optJSONObject("configuration")).apply { setDefaultValueProvider(fallback) }
            // fallback_mode picks a FallbackModes constant by ordinal. A missing value reads as 0,
            // which is the first constant. A negative or too large value gives NONE.
            val fallbackMode = AdUnit.FallbackModes.values().getOrElse(json.optInt("fallback_mode")) { AdUnit.FallbackModes.NONE }
            return AdUnit(id, name, models, json.optString("url"), config, cappingRules(json.optJSONArray("capping")), fallbackMode)
        }
    }
}
