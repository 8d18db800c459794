package mediation.adapters

/** Why an adapter could not start, as its AdapterException tells it. */
enum class AdapterErrorCode {
    NOT_CONFIGURED, SDK_NOT_FOUND, UNKNOWN
}
