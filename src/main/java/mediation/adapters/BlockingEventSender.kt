package mediation.adapters

import com.fyber.fairbid.internal.Utils

/** Sends one event at a time on the calling thread. */
class BlockingEventSender(val advertisingIdSource: AdvertisingIdSource, val clock: Utils.a_2)
