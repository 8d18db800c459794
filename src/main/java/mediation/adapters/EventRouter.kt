package mediation.adapters

/** Routes events to a sender. */
class EventRouter internal constructor(val storageRepository: StorageRepository, internal val queuingEventSender: QueuingEventSender, val blockingEventSender: BlockingEventSender)
