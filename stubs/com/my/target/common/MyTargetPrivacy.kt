// Stand-in for the myTarget SDK (an ad service that is not available here): only the members that the project calls.
package com.my.target.common

/** Privacy flags given to the SDK. */
object MyTargetPrivacy {
    /**
     * Flags are only recorded; nothing here reads them back.
     */
    private val flags = mutableMapOf<String, Boolean>()

    fun setUserAgeRestricted(restricted: Boolean) { flags["age_restricted"] = restricted }

    fun setUserConsent(consent: Boolean) { flags["consent"] = consent }

    fun setCcpaUserConsent(consent: Boolean) { flags["ccpa"] = consent }

    fun setIabUserConsent(consent: Boolean) { flags["iab"] = consent }
}
