/*
 * Posts a single analytics event to the event endpoint and waits on the current thread for the
 * call to finish.
 */
package mediation.adapters

import com.fyber.fairbid.http.connection.HttpClient
import com.fyber.fairbid.http.requests.JsonPostBodyProvider
import com.fyber.fairbid.internal.Endpoints
import com.fyber.fairbid.internal.Utils
import org.json.JSONArray
import org.json.JSONObject

/** Sends one event at a time on the calling thread, with the advertising id. */
class BlockingEventSender(val advertisingIdSource: AdvertisingIdSource, val clock: Utils.Clock) {
    fun send(event: AnalyticsEvent) {
        // Wraps the event's fields, plus advertising_id, as the only entry of an events array. The
        // X-FairBid-EventId header carries the event type id.
        val json = event.toMap().toJson().put("advertising_id", advertisingIdSource.advertisingId.id)
        HttpClient.createHttpConnectionBuilder(Endpoints.eventUrl)
            .withPostBodyProvider(JsonPostBodyProvider(JSONObject().put("events", JSONArray().put(json))))
            .withHeaders(mapOf("X-FairBid-EventId" to event.eventType.id.toString()))
            .build()
            .run()
    }
}
