/*
 * Always sends at once, on the calling thread, through the blocking sender.
 */
package mediation.adapters

/** Sends an event through the blocking sender. */
object EventDispatch {
    fun send(sender: BlockingEventSender, source: AnalyticsEvent, name: String, event: AnalyticsEvent, immediate: Boolean) {
        sender.send(event)
    }
}
