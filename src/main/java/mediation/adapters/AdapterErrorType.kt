package mediation.adapters

/** Why an adapter failed to initialise its network. */
enum class AdapterErrorType {
    NOT_CONFIGURED
}
