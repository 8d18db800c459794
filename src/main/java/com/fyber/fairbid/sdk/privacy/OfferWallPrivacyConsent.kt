/*
 * Closed to two consent kinds, so a when over it needs no else branch; both compare by value.
 */
package com.fyber.fairbid.sdk.privacy

/** A privacy consent for the offer wall: GDPR consent given or not, or a CCPA (US privacy) string. */
sealed class OfferWallPrivacyConsent {
    data class GDPR(val consentGiven: Boolean) : OfferWallPrivacyConsent()
    data class CCPA(val privacyString: String) : OfferWallPrivacyConsent()
}
