package mediation.adapters

/** The SDK's lifecycle state. */
class SdkLifecycle
