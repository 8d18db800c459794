// Stand-in for the Amazon APS SDK (an ad service that is not available here): only the members that the project calls.
package com.amazon.device.ads

/**
 * SDK-wide switches. The project reads the static field adRegistrationInstance and the field
 * testMode by reflection; no instance is ever created here, so enableTesting holds the flag.
 */
class AdRegistration private constructor() {
    private var testMode = false

    companion object {
        private var adRegistrationInstance: AdRegistration? = null
        @Volatile private var testing = false
        @Volatile private var logging = false

        @JvmStatic fun getVersion(): String = "aps-android-9.8.0"

        /**
         * This only stores the flag and nothing reads it, unlike the APS SDK, where it turns on
         * the SDK's log output.
         */
        @JvmStatic fun enableLogging(enable: Boolean) { logging = enable }

        @JvmStatic fun enableTesting(enable: Boolean) { testing = enable }

        @JvmStatic fun isTestMode(): Boolean = adRegistrationInstance?.testMode ?: testing
    }
}
