/*
 * Maps each consent state to a nullable Boolean, where only UNDEFINED gives null.
 */
package mediation.adapters

/** A GDPR consent as given, refused or unknown, with the value to pass to a network (null when unknown). */
enum class GdprConsentStatus(val value: Boolean?) {
    TRUE(true), FALSE(false), UNDEFINED(null)
}
