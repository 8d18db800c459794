/*
 * Handles the outcome of an ad show's completion. On success it posts a hashed tracking event to
 * the configured URL, if there is one, and then reports an AD_COMPLETION analytics event carrying
 * the time since the ad was shown. The HTTP request is triggered on the tracker's executor, so
 * this callback does not wait for it. A false or null result only produces a debug log that
 * includes any exception.
 */
package mediation.adapters

import android.text.TextUtils
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.http.connection.HttpClient
import com.fyber.fairbid.http.requests.JsonPostBodyProvider
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import org.json.JSONException
import org.json.JSONObject
import java.util.Date
import java.util.Locale

internal
class ShowCompletionCallback(
    val tracker: TrackingEventReporter,
    future: SettableFuture<Boolean>,
    val url: String?,
    val placementShow: PlacementShow
):
    FutureUtils.ResultCallback<Boolean>(future)
{
    override
    /**
     * A null param is treated like false and goes to the log-only branch.
     */
    fun onWaterfallResult(param: Boolean?, e: Exception?){
        if (param == true) {
            if (!TextUtils.isEmpty(url)) {
                val event = TrackingEvent()
                val showOptions = placementShow.showOptions
                if (showOptions != null) {
                    try {
                        val customParameters = showOptions.customParameters
                        // Custom parameters are added only when present and non-empty; a
                        // JSONException here drops just that field, and the timestamp and hash
                        // below are still added.
                        if (customParameters != null && !customParameters.isEmpty()) {
                            val customParametersJson = JSONObject(customParameters)
                            event.json.put("custom_parameters", customParametersJson)
                        }
                    } catch (ignored: JSONException) {}
                }
                try {
                    //generate the timestamp
                    val now = Date()
                    // Stored in whole seconds: a time of 12345678 ms becomes 12345.
                    event.json.put("timestamp", now.time / 1000)

                    //we use the timestamp to generate the hash value
                    val dateTimeString = TrackingEvent.dateFormat
                        .format(now)
                    // The hash input is the URL, then the formatted time of the same Date, then a
                    // fixed suffix, and its SHA512 digest is sent, tying the hash to both the URL
                    // and the moment of sending.
                    val formattedStringHash = String.format(
                        Locale.ENGLISH,
                        "%s%sHASH_SALT_PLACEHOLDER",
                        url,
                        dateTimeString
                    )
                    val hashSHA512 = Utils.generateDigestForString(
                        formattedStringHash, "SHA512")
                    event.json.put("hash_value", hashSHA512)
                } catch (ignored: JSONException){}


                //create the http request
                val httpRequest = HttpClient.createHttpConnectionBuilder(url!!)
                    .withPostBodyProvider(JsonPostBodyProvider(event.json))
                    .build()

                //trigger the request
                httpRequest.trigger(tracker.executor)
            }
            // Computed whether or not a tracking URL was set: shownAtMs 1000 with a current time
            // of 6500 gives a latency of 5500 ms.
            val timeSpentMs = (System.currentTimeMillis()
                - placementShow.shownAtMs)

            val eventReporter = tracker.analyticsReporter
            val event = eventReporter.placementEvent(
                    eventReporter.eventFactory.createEvent(
                        AnalyticsEventType.AD_COMPLETION
                    ),
                    placementShow.adType,
                    placementShow.placementId
            )
            // Fill result and auction info both come from the same fillContext, so the completion
            // event matches the fill that was shown.
            AnalyticsReporter.fillPlacementResult(event, placementShow.fillContext)
            event.auctionInfo = AnalyticsReporter.createAuctionInfo(
                placementShow.fillContext.resolveOutcome())
            event.params.put("latency", timeSpentMs)
            val eventSender = eventReporter.blockingEventSender
            EventDispatch.send(eventSender, event, "event", event, false)
        } else {
            Logger.debug("TrackingEventReporter - Completion callback not successful - $e")
        }
    }
}
