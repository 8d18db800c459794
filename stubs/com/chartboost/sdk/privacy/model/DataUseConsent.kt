// Stand-in for the Chartboost SDK (an ad service that is not available here): only the members that the project calls.
package com.chartboost.sdk.privacy.model

/** A consent value filed under its privacy standard. */
abstract class DataUseConsent internal constructor(val privacyStandard: String, val consent: Any)

class COPPA(isChildDirected: Boolean) : DataUseConsent("coppa", isChildDirected)

class GDPR(consent: GDPR_CONSENT) : DataUseConsent("gdpr", consent) {
    enum class GDPR_CONSENT { NON_BEHAVIORAL, BEHAVIORAL }
}

class CCPA(consent: CCPA_CONSENT) : DataUseConsent("us_privacy", consent) {
    enum class CCPA_CONSENT { OPT_OUT_SALE, OPT_IN_SALE }
}
