// Stand-in for the Pangle SDK configuration (an ad service that is not available here): only the members that the project calls.
package com.bytedance.sdk.openadsdk.api.init

class PAGConfig private constructor(internal val appId: String?, internal val settings: Map<String, Any>) {
    class Builder {
        private var appId: String? = null
        private val settings = HashMap<String, Any>()

        fun appId(appId: String?): Builder = apply { this.appId = appId }
        fun supportMultiProcess(enabled: Boolean): Builder = apply { settings["multiProcess"] = enabled }
        fun useTextureView(enabled: Boolean): Builder = apply { settings["textureView"] = enabled }
        fun setUserData(userData: String): Builder = apply { settings["userData"] = userData }
        fun setGDPRConsent(consent: Int): Builder = apply { settings["gdpr"] = consent }
        fun setChildDirected(childDirected: Int): Builder = apply { settings["childDirected"] = childDirected }
        fun setDoNotSell(doNotSell: Int): Builder = apply { settings["doNotSell"] = doNotSell }
        /**
         * The settings are copied and kept, but nothing in the stub reads them. Only appId is
         * used, by init and the bidding token.
         */
        fun build(): PAGConfig = PAGConfig(appId, HashMap(settings))
    }

    companion object {
        @Volatile internal var gdprConsent: Int? = null

        @JvmStatic fun setGDPRConsent(consent: Int) { gdprConsent = consent }
    }
}
