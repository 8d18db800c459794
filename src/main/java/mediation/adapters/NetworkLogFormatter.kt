package mediation.adapters

/**
 * Function object that puts the placement's ad type and name in front of a log message, joined by
 * " - ".
 */
class NetworkLogFormatter(private val network: FlutterAdapter) :
    (String) -> String {
    override fun invoke(message: String): String {
        return network.placement.adType.toString() + " - " + network.placement.name + " - " + message
    }
}
