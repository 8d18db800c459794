package mediation.adapters

/** Which privacy rules apply to the user. */
data class PrivacyState(val gdprAppliesForAd: Boolean, val gdprApplies: Boolean, val uspApplies: Boolean, val uspEnabled: Boolean)
