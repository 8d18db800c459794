/*
 * Holds an event's sections as nullable maps that the reporter sets, and flattens them in a fixed
 * key order for sending.
 */
package mediation.adapters

/** One SDK event, as the backend receives it: its type, time, what it is about, and its parameters. */
class AnalyticsEvent(val eventType: AnalyticsEventType, val timestamp: Long) {
    var requestInfo: Map<String, Any?>? = null
    var adUnitInfo: AdUnitInfo? = null
    var sessionInfo: Map<String, Any?>? = null
    var instanceInfo: Map<String, Any?>? = null
    var auctionInfo: Map<String, Any?>? = null
    var networkInfo: Map<String, Any?>? = null
    val params: MutableMap<String, Any?> = LinkedHashMap()

    /**
     * Null sections are dropped, but custom_params is always kept: an event with only request info
     * gives event_id, event_timestamp, request and custom_params. The ad unit contributes only its
     * id.
     */
    fun toMap(): Map<String, Any?> = linkedMapOf(
        "event_id" to eventType.id,
        "event_timestamp" to timestamp,
        "request" to requestInfo,
        "ad_unit" to adUnitInfo?.let { mapOf("ad_unit_id" to it.adUnitId) },
        "session" to sessionInfo,
        "instance" to instanceInfo,
        "auction" to auctionInfo,
        "network" to networkInfo,
        "custom_params" to params
    ).filterValues { it != null }
}
