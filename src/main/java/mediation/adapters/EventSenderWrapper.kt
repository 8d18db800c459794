/*
 * Filters events by the events section before queuing them.
 */
package mediation.adapters

/** Sends events through the queuing sender, unless the events settings disable them. */
class EventSenderWrapper internal constructor(internal val queuingEventSender: QueuingEventSender, val eventSerializer: EventSerializer) {
    fun send(event: AnalyticsEvent, immediate: Boolean) {
        // Neither the "enabled" key nor the event type id key may be false. Absent keys count as
        // true.
        if (eventSerializer.get("enabled", true) && eventSerializer.get(event.eventType.id.toString(), true)) {
            queuingEventSender.sendEvent(event, immediate)
        }
    }
}
