/*
 * Names the conditions that keep an adapter from running at all.
 */
package mediation.adapters

/** Why an adapter can't run on this app or device. */
enum class AdapterDisabledReason {
    SDK_NOT_INTEGRATED, MINIMUM_OS_REQUIREMENTS_NOT_MET, CLEAR_TEXT_PERMITTED_IS_FALSE
}
