/*
 * Builds one FullConfig from the SDK's configuration JSON response, tolerating missing or
 * malformed sections instead of failing. The sdk_configuration object is read first into an
 * SdkConfiguration. Each networks entry then becomes a NetworkConfig that is validated against it
 * and stored by name, and placements are built from both, so this order must be kept. The same
 * networks array is walked a second time into AdapterConfiguration objects, and the marketplace
 * entry is added when it is absent. Exchange data, the active-user URL, the transparency settings
 * and the popup flag are read last, each with a default.
 */
package mediation.adapters

import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.adapter.AdapterConfiguration
import com.fyber.fairbid.sdk.configs.adtransparency.AdTransparencyConfiguration
import com.fyber.fairbid.sdk.placements.Placement
import org.json.JSONException
import org.json.JSONObject

internal object ConfigParser {

    fun parseFullConfig(jsonResponse: JSONObject): FullConfig {
        // A missing sdk_configuration yields an empty object, so every optJSONObject call below
        // returns null and each sub-config is built from null.
        val configs = jsonResponse.optJSONObject("sdk_configuration") ?: JSONObject()
        val sdkConfig = SdkConfiguration().apply {
            put("user_sessions", UserSessionsConfig(configs.optJSONObject("user_sessions")))
            put("interstitial", AdTypeConfig(configs.optJSONObject("interstitial")))
            put("rewarded", AdTypeConfig(configs.optJSONObject("rewarded")))
            // The banner object is read twice: once for BannerConfig, and again so that
            // refresh_no_fill_limit is stored as its own key when the banner object exists.
            put("banner", BannerConfig(configs.optJSONObject("banner")).apply {
                (configs.optJSONObject("banner"))?.let {
                    put("refresh_no_fill_limit", it.opt("refresh_no_fill_limit"))
                }
            })
            put("events", EventSerializer().apply {
                configs.optJSONObject("events")?.let { json ->
                    json.opt("enabled")?.apply {
                        put("enabled", this)
                    }
                    // Each listed event id is stored as its own key mapped to false; for example,
                    // [3, 7] puts "3"=false and "7"=false.
                    json.optJSONArray("disabled_events")?.let { disabledEvents ->
                        for (i in 0 until disabledEvents.length()) {
                            val event = disabledEvents.optInt(i)
                            put(event.toString(), false)
                        }
                    }
                }
            })
            // The has check leaves the key unset when it is absent, since optLong would otherwise
            // store 0.
            if (configs.has("start_timeout")) {
                put("start_timeout", configs.optLong("start_timeout"))
            }
        }

        val networks = jsonResponse.optJSONArray("networks")
        val networksConfig = NetworksConfig(sdkConfig)
        networks?.run {
            for (i in 0 until length()) {
                // Entries that are not objects, or whose name is empty, are skipped here and get
                // no NetworkConfig.
                val jsonNetwork = optJSONObject(i) ?: continue
                val networkName = jsonNetwork.optString("name")
                if (networkName.isNotEmpty()) {
                    val networkConfigs =
                        jsonNetwork.optJSONObject("configuration") ?: JSONObject()
                    // Each ad type gets its own parsed config, keyed by the AdType enum name; a
                    // missing section passes null to AdConfigParser.parse.
                    val networkConfig = NetworkConfig().apply {
                        put(
                            Constants.AdType.INTERSTITIAL.name,
                            AdConfigParser.parse(
                                networkConfigs.optJSONObject("interstitial")
                            )
                        )
                        put(
                            Constants.AdType.REWARDED.name,
                            AdConfigParser.parse(
                                networkConfigs.optJSONObject("rewarded")
                            )
                        )
                        put(
                            Constants.AdType.BANNER.name,
                            AdConfigParser.parse(
                                networkConfigs.optJSONObject("banner")
                            )
                        )
                        if (networkConfigs.has("start_timeout")) {
                            put("start_timeout", networkConfigs.optLong("start_timeout"))
                        }
                    }

                    // links the SDK configuration as fallback
                    try {
                        networkConfig.validate(sdkConfig)
                    } catch (e: AuctionConfig.ValidationException) {
                        // A failed validation is only logged, and the network is still stored
                        // below.
                        Logger.format("Network %s will not have fallback to SDK configurations", networkName)
                    }

                    networksConfig.put(networkName, networkConfig)
                }
            }
        }

        // Placements depend on both the SDK config and the network configs, so this call must come
        // after both are filled.
        val placements = Placement.fromJson(
                jsonResponse.optJSONArray("placements"),
                sdkConfig,
                networksConfig
        )

        val adapterConfigurations: List<AdapterConfiguration> = if (networks == null) {
            emptyList()
        } else {
            val configurations = ArrayList<AdapterConfiguration>()
            var hasFyberMarketplace = false
            // This loop revisits every entry, including the unnamed ones skipped above;
            // getJSONObject throws JSONException for a non-object entry, which is logged and
            // skipped.
            for (i in 0 until networks.length()) {
                try {
                    val configuration = AdapterConfiguration(networks.getJSONObject(i))
                    configurations.add(configuration)
                    // The canonical names are compared to detect whether the response already
                    // carries the marketplace adapter.
                    if (Network.FYBERMARKETPLACE.canonicalName == configuration.canonicalName) {
                        hasFyberMarketplace = true
                    }
                } catch (e: AdapterConfiguration.AdapterConfigurationError) {
                    Logger.error("AdapterConfiguration - Failed to load configuration for: " + networks.optJSONObject(i), e)
                } catch (e: JSONException) {
                    Logger.error("AdapterConfiguration - Failed to load configuration for: " + networks.optJSONObject(i), e)
                }
            }
            // the Fyber Marketplace adapter is always configured
            if (!hasFyberMarketplace) {
                try {
                    configurations.add(AdapterConfiguration(AdapterConfiguration.MARKETPLACE_CONFIGURATION))
                } catch (e: AdapterConfiguration.AdapterConfigurationError) {
                    Logger.error("AdapterConfiguration - Cannot create ad-hoc Fyber Marketplace configuration for the adapter", e)
                } catch (e: JSONException) {
                    Logger.error("AdapterConfiguration - Cannot create ad-hoc Fyber Marketplace configuration for the adapter", e)
                }
            }
            configurations
        }

        val exchangeData : Map<String, Any> =
                Utils.createMapFromJsonObject(jsonResponse.optJSONObject("exchange_data"))

        // Blank values become null; for example, a missing key or "  " yields null, while any
        // non-blank string is kept as is.
        val reportActiveUserUrl =
                if (jsonResponse.optString("report_active_user_url", "").isBlank()) {
                    null
                } else {
                    jsonResponse.optString("report_active_user_url", "")
                }

        val adTransparencyConfigurationJson =
                jsonResponse.optJSONObject("ad_transparency_configuration")

        // Malformed transparency JSON falls back to AdTransparencyConfiguration.DEFAULT instead of
        // aborting the whole parse.
        val adTransparencyConfiguration: AdTransparencyConfiguration = try {
            AdTransparencyConfiguration(adTransparencyConfigurationJson)
        } catch (e: JSONException) {
            AdTransparencyConfiguration.DEFAULT
        }

        // Defaults to true when the key is absent.
        val isTestSuitePopupEnabled = jsonResponse.optBoolean("test_suite_popup_enabled", true)

        return FullConfig(
                sdkConfig,
                networksConfig,
                exchangeData,
                reportActiveUserUrl,
                adapterConfigurations,
                placements,
                adTransparencyConfiguration,
                isTestSuitePopupEnabled
        )
    }
    
    /**
     * Result of parseFullConfig; networksConfiguration was constructed with sdkConfig, and
     * placements are keyed by Int.
     */
    data class FullConfig(
        val sdkConfig: SdkConfiguration,
        val networksConfiguration: NetworksConfig,
        val exchangeData: Map<String, Any>,
        val reportActiveUserUrl: String?,
        val adapterConfigurations: List<AdapterConfiguration>,
        val placements: Map<Int, Placement>,
        val adTransparencyConfiguration: AdTransparencyConfiguration,
        val testSuitePopupEnabled: Boolean
    )

    /**
     * Carries only the exchange data, the active-user URL, the placements and the transparency
     * settings, which are a subset of FullConfig's fields.
     */
    data class RefreshedConfig(
            val exchangeData: Map<String, Any>,
            val reportActiveUserUrl: String?,
            val placements: Map<Int, Placement>,
            val adTransparencyConfiguration: AdTransparencyConfiguration
    )
}
