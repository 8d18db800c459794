/*
 * Holds the parts of a parsed full configuration behind volatile properties. Only load writes
 * them, and until then they keep empty or default values.
 */
package com.fyber.fairbid.mediation.config

import com.fyber.fairbid.sdk.configs.adtransparency.AdTransparencyConfiguration
import mediation.adapters.ConfigParser
import mediation.adapters.SdkConfiguration

/** The mediation configuration loaded from the backend. */
class MediationConfig {
    @Volatile
    var isLoaded: Boolean = false
        private set

    @Volatile
    var isTestSuitePopupEnabled: Boolean = false
        private set

    @Volatile
    var exchangeData: Map<String, Any> = emptyMap()
        private set

    @Volatile
    var adTransparencyConfiguration: AdTransparencyConfiguration = AdTransparencyConfiguration.DEFAULT
        private set

    @Volatile
    var sdkConfiguration: SdkConfiguration = SdkConfiguration()
        private set

    /**
     * isLoaded is written last. A thread that reads it as true through the volatile read therefore
     * also sees the four values set before it. A reader that does not check isLoaded can see a mix
     * of old and new values.
     */
    internal fun load(config: ConfigParser.FullConfig) {
        sdkConfiguration = config.sdkConfig
        exchangeData = config.exchangeData
        adTransparencyConfiguration = config.adTransparencyConfiguration
        isTestSuitePopupEnabled = config.testSuitePopupEnabled
        isLoaded = true
    }
}
