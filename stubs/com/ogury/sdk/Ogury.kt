// Stand-in for the Ogury SDK (an ad service that is not available here): only the members that the project calls.
package com.ogury.sdk

object Ogury {
    @Volatile internal var configuration: OguryConfiguration? = null
    @Volatile internal var childPrivacy: Int = 0

    @JvmStatic fun getSdkVersion(): String = "5.6.0"

    @JvmStatic fun applyChildPrivacy(childPrivacy: Int) { this.childPrivacy = childPrivacy }

    /**
     * Only stores the configuration; nothing starts.
     */
    @JvmStatic fun start(configuration: OguryConfiguration) { this.configuration = configuration }
}
