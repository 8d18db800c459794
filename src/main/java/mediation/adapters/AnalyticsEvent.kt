package mediation.adapters

/** One SDK event, as the backend receives it. */
class AnalyticsEvent(val eventType: AnalyticsEventType, val timestamp: Long) {
    val params: MutableMap<String, Any?> = LinkedHashMap()

    fun toMap(): Map<String, Any?> = linkedMapOf(
        "event_id" to eventType.id,
        "event_timestamp" to timestamp,
        "custom_params" to params
    )
}
