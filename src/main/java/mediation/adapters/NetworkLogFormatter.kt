package mediation.adapters

/**
 * Prefixes log messages with the placement's ad type and name, separated by " - ".
 */
class NetworkLogFormatter(private val network: AdNetworkInstance) :
    Function1<String, String> {
    override fun invoke(message: String): String {
        return network.placement.adType + " - " + network.placement.name + " - " + message
    }
}
