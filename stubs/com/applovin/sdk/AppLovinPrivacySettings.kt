// Stand-in for the AppLovin SDK (an ad service that is not available here): only the members that the project calls.
package com.applovin.sdk

import android.content.Context

/**
 * The flags are stored, but nothing reads them, whereas AppLovin applies them to its ad requests.
 */
object AppLovinPrivacySettings {
    @Volatile private var ageRestricted = false
    @Volatile private var doNotSell = false
    @Volatile private var userConsent = false

    @JvmStatic fun setIsAgeRestrictedUser(isAgeRestricted: Boolean, context: Context) { ageRestricted = isAgeRestricted }

    @JvmStatic fun setDoNotSell(doNotSell: Boolean, context: Context) { this.doNotSell = doNotSell }

    @JvmStatic fun setHasUserConsent(hasConsent: Boolean, context: Context) { userConsent = hasConsent }
}
