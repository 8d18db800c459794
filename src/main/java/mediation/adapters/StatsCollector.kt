/*
 * Holds the one event stream that the SDK's ad lifecycle events are sent through.
 */
package mediation.adapters

import com.fyber.fairbid.common.lifecycle.EventStream

/** Collects the SDK's ad lifecycle events and streams them to whoever listens. */
class StatsCollector {
    val eventStream: EventStream<AdEvents.AdLifecycleEvent> = EventStream()
}
