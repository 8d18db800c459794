/*
 * Parses the ad-transparency section of the config into lookups. They answer whether a network's
 * ads of a type have their metadata captured and how screenshots are taken. A null JSON, as
 * DEFAULT uses, gives no metadata, disabled screenshots, JPEG, width 0, quality 100 and zero
 * heights. The constructor reads optional fields only; getConfig can still throw JSONException
 * later.
 */
package com.fyber.fairbid.sdk.configs.adtransparency

import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.Network
import mediation.adapters.ImageFormat
import org.json.JSONException
import org.json.JSONObject

/**
 * Which networks' ads have their metadata captured, and which are screenshotted, by ad format:
 * `{"metadata": {"admob": ["interstitial"]}, "screenshots": {"vungle": {"interstitial": {"enabled": true, "delay": 500}}}}`.
 */
class AdTransparencyConfiguration @Throws(JSONException::class) constructor(json: JSONObject?) {
    class ScreenshotConfig(val enabled: Boolean, val delay: Long)

    /** A format's largest screenshot height. */
    class FormatConfig(val maxHeight: Int)

    /** The screenshot sizes by format: `"configs": {"interstitial": {"max_height": 640}, ...}`. */
    class FormatConfigs(json: JSONObject?) {
        /**
         * A missing format object or max_height gives 0. optInt also returns 0 for a value it
         * cannot read as a number.
         */
        val interstitial = FormatConfig(json?.optJSONObject("interstitial")?.optInt("max_height") ?: 0)
        val rewarded = FormatConfig(json?.optJSONObject("rewarded")?.optInt("max_height") ?: 0)
        val banner = FormatConfig(json?.optJSONObject("banner")?.optInt("max_height") ?: 0)
    }

    /** Also the screenshots' image `format` ("jpg" or "png"), `max_width`, compression `quality` and the sizes by format. */
    class Screenshots(private val json: JSONObject?) {
        /**
         * When fromExtension gives null for the string, JPEG is used. This includes an absent key,
         * read as empty, and a null screenshots object.
         */
        val imageFormat: ImageFormat = ImageFormat.fromExtension(json?.optString("format").orEmpty()) ?: ImageFormat.JPEG
        val maxWidth: Int = json?.optInt("max_width") ?: 0
        /**
         * Quality defaults to 100 both when the key is absent and when the whole screenshots
         * object is.
         */
        val quality: Int = json?.optInt("quality", 100) ?: 100
        val configs = FormatConfigs(json?.optJSONObject("configs"))

        @Throws(JSONException::class)
        fun getConfig(network: Network, adType: Constants.AdType): ScreenshotConfig {
            // Looks up the network's canonical name, then the lower-cased ad type name. A type
            // named INTERSTITIAL reads screenshots.<name>.interstitial. A missing level at either
            // step gives a disabled config with zero delay.
            val config = json?.optJSONObject(network.canonicalName)?.optJSONObject(adType.name.lowercase())
                ?: return ScreenshotConfig(false, 0)
            // getBoolean throws JSONException when "enabled" is missing or not boolean-like. A
            // missing delay is 0.
            return ScreenshotConfig(config.getBoolean("enabled"), config.optLong("delay", 0))
        }
    }

    private val metadata: JSONObject? = json?.optJSONObject("metadata")
    val screenshots = Screenshots(json?.optJSONObject("screenshots"))

    fun isMetadataEnabled(network: Network, adType: Constants.AdType): Boolean {
        val formats = metadata?.optJSONArray(network.canonicalName) ?: return false
        // Matching ignores case, so "Interstitial" in the array matches a type named INTERSTITIAL.
        // An absent network key, or a value that is not an array, gives false.
        return (0 until formats.length()).any { formats.optString(it).equals(adType.name, ignoreCase = true) }
    }

    companion object {
        /** The configuration in force when the backend gives none: nothing captured. */
        @JvmField
        val DEFAULT = AdTransparencyConfiguration(null)
    }
}
