package com.fyber.fairbid.sdk.placements

import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.display.NetworkModel
import mediation.adapters.AdUnit
import mediation.adapters.NetworksConfig
import mediation.adapters.SdkConfiguration
import org.json.JSONArray
import org.json.JSONObject

/** A placement of the app: its id, name, ad type and ad units. */
class Placement(val id: Int, val name: String, val adType: Constants.AdType, val adUnits: List<AdUnit>) {
    val defaultAdUnit: AdUnit? get() = adUnits.firstOrNull()

    companion object {
        /** Stands for a placement id that the config does not hold. */
        @JvmField
        val DUMMY_PLACEMENT = Placement(0, "", Constants.AdType.UNKNOWN, emptyList())

        /**
         * The placements of the config by id: `[{"id": 1, "name": "...", "ad_type": "interstitial",
         * "ad_units": [{"id": 1, "name": "...", "instances": [{"network": "...", "instance_id": "...", "pricing_value": 1.0}]}]}]`.
         */
        @JvmStatic
        fun a(json: JSONArray?, sdkConfiguration: SdkConfiguration, networksConfig: NetworksConfig): Map<Int, Placement> {
            val placements = LinkedHashMap<Int, Placement>()
            for (i in 0 until (json?.length() ?: 0)) {
                val placement = json!!.optJSONObject(i) ?: continue
                val adType = Constants.AdType.values().firstOrNull {
                    it.name.equals(placement.optString("ad_type"), ignoreCase = true)
                } ?: Constants.AdType.UNKNOWN
                val id = placement.optInt("id")
                placements[id] = Placement(id, placement.optString("name"), adType, adUnits(placement.optJSONArray("ad_units"), adType))
            }
            return placements
        }

        private fun adUnits(json: JSONArray?, adType: Constants.AdType): List<AdUnit> =
            (0 until (json?.length() ?: 0)).mapNotNull { json!!.optJSONObject(it) }.map { adUnit ->
                val instances = adUnit.optJSONArray("instances") ?: JSONArray()
                AdUnit(adUnit.optInt("id"), adUnit.optString("name"),
                    (0 until instances.length()).mapNotNull { instances.optJSONObject(it) }.map { networkModel(it, adType) })
            }

        private fun networkModel(json: JSONObject, adType: Constants.AdType) =
            NetworkModel(json.optString("network"), json.optString("instance_id"), adType, json.optDouble("pricing_value", 0.0))
    }
}
