package com.fyber.fairbid.sdk.configs.adtransparency

import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.Network
import org.json.JSONException
import org.json.JSONObject

/**
 * Which networks' ads have their metadata captured, and which are screenshotted, by ad format:
 * `{"metadata": {"admob": ["interstitial"]}, "screenshots": {"vungle": {"interstitial": {"enabled": true, "delay": 500}}}}`.
 */
class AdTransparencyConfiguration @Throws(JSONException::class) constructor(json: JSONObject?) {
    class ScreenshotConfig(val enabled: Boolean, val delay: Long)

    class Screenshots(private val json: JSONObject?) {
        @Throws(JSONException::class)
        fun getConfig(network: Network, adType: Constants.AdType): ScreenshotConfig {
            val config = json?.optJSONObject(network.canonicalName)?.optJSONObject(adType.name.lowercase())
                ?: return ScreenshotConfig(false, 0)
            return ScreenshotConfig(config.getBoolean("enabled"), config.optLong("delay", 0))
        }
    }

    private val metadata: JSONObject? = json?.optJSONObject("metadata")
    val screenshots = Screenshots(json?.optJSONObject("screenshots"))

    fun isMetadataEnabled(network: Network, adType: Constants.AdType): Boolean {
        val formats = metadata?.optJSONArray(network.canonicalName) ?: return false
        return (0 until formats.length()).any { formats.optString(it).equals(adType.name, ignoreCase = true) }
    }

    companion object {
        /** The configuration in force when the backend gives none: nothing captured. */
        @JvmField
        val e = AdTransparencyConfiguration(null)
    }
}
