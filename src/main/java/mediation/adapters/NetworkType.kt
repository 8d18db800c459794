package mediation.adapters

/** How a request asks a network for an ad. */
enum class NetworkType { PROGRAMMATIC, UNSUPPORTED_PROGRAMMATIC, NON_TRADITIONAL, TRADITIONAL }
