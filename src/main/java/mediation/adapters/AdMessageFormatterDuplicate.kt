package mediation.adapters

/**
 * Same output as AdMessageFormatter: "<adType> - <name> - <message>".
 */
class AdMessageFormatterDuplicate(val adapter: FlutterAdapter) : (String) -> String {
    override fun invoke(message: String): String {
        return "${adapter.placement.adType} - ${adapter.placement.name} - $message"
    }
}
