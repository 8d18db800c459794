/*
 * Adds a four-argument send overload to EventSenderWrapper that passes destination and
 * sendImmediately to its two-argument send.
 */
package mediation.adapters

internal fun EventSenderWrapper.send(
    source: AnalyticsEvent,
    eventName: String,
    destination: AnalyticsEvent,
    sendImmediately: Boolean
) {
    send(destination, sendImmediately)
}
