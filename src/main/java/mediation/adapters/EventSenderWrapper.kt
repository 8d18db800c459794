package mediation.adapters

/** Sends events through the queuing sender. */
class EventSenderWrapper internal constructor(internal val queuingEventSender: QueuingEventSender, val eventSerializer: EventSerializer)
