/*
 * Prefixes a log message with the adapter's placement ad type and name.
 */
package mediation.adapters

class AdMessageFormatter(val adapter: FlutterAdapter) : (String) -> String {
    override fun invoke(message: String): String {
        return "${adapter.placement.adType} - ${adapter.placement.name} - $message"
    }
}
