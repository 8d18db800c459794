// Stand-in for the Ogury consent manager (an ad service that is not available here): only the members that the project calls.
package com.ogury.cm

object OguryChoiceManagerExternal {
    @Volatile internal var consent: Pair<Boolean, String>? = null

    /**
     * Only records the choice.
     */
    @JvmStatic fun setConsent(consent: Boolean, purpose: String) { this.consent = consent to purpose }
}
