/*
 * Names the failures an adapter can report when its network's initialisation fails.
 */
package mediation.adapters

/** Why an adapter could not initialise its network. */
enum class AdapterErrorCode {
    NOT_CONFIGURED, SDK_NOT_FOUND, INTERNAL, UNKNOWN, INVALID_APS_META_DATA
}
