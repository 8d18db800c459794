package mediation.adapters

/** Why an adapter failed to initialise. */
enum class AdapterErrorType {
    NOT_CONFIGURED, INVALID_APS_META_DATA
}
