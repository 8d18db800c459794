/*
 * Base for attribute sources built from a given map; its nested builder reads a PrivacyStore into
 * a PrivacyState.
 */
package mediation.adapters

abstract class PrivacyDataProvider(
    protected val map: Map<String, Any>
) : AttributesSource {

    class PrivacyStateBuilder(
        private val privacyStore: PrivacyStore
    ) {

        fun build(): PrivacyState {
            // gdprApplies and uspApplies only check that a consent string key is stored, while
            // gdprAppliesForAd and uspEnabled come from the store's own checks.
            return PrivacyState(
                gdprAppliesForAd = privacyStore.gdprApplies(),
                gdprApplies = privacyStore.gdprStore.contains("gdpr_consent_string"),
                uspApplies = privacyStore.usPrivacyStore.contains("IABUSPrivacy_String"),
                uspEnabled = privacyStore.ccpaApplies(),
            )
        }
    }
}
