/*
 * Turns an analytics event into JSON and posts it to the event endpoint inside a one-element
 * "events" array, with an event-id header. sendEvent builds the event JSON and the header, then
 * calls postEvent. postEvent builds the request body and hands the HTTP request to the executor
 * service from payloadSender, and the caller's responseHandler receives the result.
 */
package mediation.adapters

import com.fyber.fairbid.http.connection.HttpClient
import com.fyber.fairbid.http.requests.JsonPostBodyProvider
import com.fyber.fairbid.http.responses.ResponseHandler
import com.fyber.fairbid.internal.Endpoints
import com.fyber.fairbid.internal.Logger

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Responsible for sending events to the analytics backend
 *
 * @param payloadSender provides the executor the event requests are triggered on
 */
class EventSender(
    val payloadSender: QueueExecutor
) {

    fun <T> sendEvent(event: AnalyticsEvent, responseHandler: ResponseHandler<T>) {
        try {
            // If the event map cannot be turned into JSON, the exception is caught and logged
            // below, and no request is sent.
            val eventDataJSON = event.toMap().toJson()
            postEvent(
                eventDataJSON,
                responseHandler,
                mapOf(
                    "X-FairBid-EventId" to event.eventType.id.toString()
                )
            )
        } catch (e: JSONException) {
            Logger.warn("Sending event ${event.eventType.id} failed on attaching data: ${e.message}")
        }
    }

    fun <T> postEvent(
        eventDataJSON: JSONObject,
        responseHandler: ResponseHandler<T>,
        headers: Map<String, String>
    ) {
        val sdkAnalyticsBaseUrl = Endpoints.eventUrl
        // The body has the shape {"events":[eventData]}, so each call sends exactly one event in
        // the array.
        val body = JSONObject()
        val events = JSONArray().apply {
            put(eventDataJSON)
        }

        try {
            body.put("events", events)
        } catch (e: JSONException) {
            Logger.warn("Sending events failed: ${e.message}")
        }

        // The request runs on payloadSender.executorService, and its outcome is delivered only
        // through responseHandler.
        HttpClient.createHttpConnectionBuilder(sdkAnalyticsBaseUrl)
            .withPostBodyProvider(JsonPostBodyProvider(body))
            .withHeaders(headers)
            .withResponseHandler(responseHandler)
            .build()
            .trigger(payloadSender.executorService)
    }
}
