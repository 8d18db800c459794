/*
 * Listens for ad show events and attaches callbacks to the shown ad's display so that impressions,
 * clicks, reward completions, closes and display failures fire tracking URLs and send analytics
 * events. trackDisplay only does the wiring; the callbacks run later on the executor as each
 * display future or event stream resolves. The tracking URLs come from the auction outcome's
 * "impression", "click" and "completion" entries. Each analytics event is built through
 * analyticsReporter, filled with age, latency, auction and fallback data, and sent with
 * EventDispatch.send on the blocking sender. For a given display, the impression URL is fired
 * either when the ad is displayed or on the billable impression callback, depending on
 * supportsBillableImpressionCallback.
 */
package mediation.adapters

import android.text.TextUtils
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.EventStream
import com.fyber.fairbid.http.connection.HttpClient
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.user.UserInfo
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * Receives ad lifecycle events as an EventStream listener. The scheduled executor is kept only as
 * a plain ExecutorService, which runs every listener callback and fires the tracking HTTP
 * requests.
 */
class TrackingEventReporter(
    executor: ScheduledThreadPoolExecutor,
    val analyticsReporter: AnalyticsReporter,
    val clock: Utils.Clock
) : EventStream.EventListener<AdEvents.AdLifecycleEvent> {

    val executor: ExecutorService = executor

    override fun onEvent(event: AdEvents.AdLifecycleEvent) {
        // Only SHOW events are handled. The cast assumes every SHOW-typed event is a ShowEvent,
        // and the non-null assertions throw if the event has no display or placement show.
        if (event.eventType == AdEvents.SHOW && !(event as AdEvents.ShowEvent).skipTracking) {
            trackDisplay(event.adDisplay!!, event.mediationRequest, event.placementShow!!)
        }
    }

    fun trackDisplay(display: AdDisplay, request: MediationRequest, placementShow: PlacementShow) {
        val fillResult = placementShow.fillContext
        // Without a successful network result there is nothing to track, so no listeners are
        // attached.
        if (fillResult.hasSuccessfulNetworkResult()) {
            val adType = fillResult.placement.adType
            val auctionResult = fillResult.resolveOutcome()
            val trackingUrls = auctionResult.trackingUrls()
            // A missing key yields null; every callback checks its URL for emptiness before firing
            // it.
            val impressionUrl = trackingUrls["impression"]

            display.adDisplayedListener.addListener(
                { result, error -> reportAdDisplayed(request, placementShow, display, impressionUrl, result, error) },
                executor
            )

            // When billable callbacks are supported, the impression URL is fired from
            // reportBillableImpression instead of reportAdDisplayed, so it is sent from only one
            // of the two.
            if (display.supportsBillableImpressionCallback) {
                display.billableImpressionListener.addListener(
                    { result, error -> reportBillableImpression(impressionUrl, placementShow, result, error) },
                    executor
                )
            }

            // Banners get no display-result or close tracking.
            if (placementShow.adType != Constants.AdType.BANNER) {
                display.displayEventStream.firstEventFuture.addListener(
                    { result, error -> reportDisplayResult(placementShow, result!!, error) },
                    executor
                )
                display.closeListener.addListener(
                    { result, error -> reportAdClose(placementShow, result, error) },
                    executor
                )
            }

            val clickUrl = trackingUrls["click"]
            // A banner can be clicked repeatedly, so every event on the click stream is tracked.
            // Other formats track only the first click, through its future.
            if (adType == Constants.AdType.BANNER) {
                display.clickEventStream.addListener({ result -> reportClickResult(clickUrl, placementShow, result) }, executor)
            } else {
                display.clickEventStream.firstEventFuture.addListener(
                    ClickResultListener(this, display.clickEventStream.firstEventFuture, clickUrl, placementShow),
                    executor
                )
            }

            val rewardUrl = trackingUrls["completion"]
            // Only rewarded ads hand the completion URL and the reward listener to
            // ShowCompletionCallback, and listen() starts it.
            if (adType == Constants.AdType.REWARDED) {
                val rewardListener = display.rewardListener
                ShowCompletionCallback(this, rewardListener, rewardUrl, placementShow).listen()
            }
        }
    }

    /**
     * Sends a show event; [type] is 1 for a successful show, 2 for a show error and 3 for a billable impression.
     */
    fun reportShowEvent(type: Int, placementShow: PlacementShow, errorMessage: String?) {
        // Age runs from the request start and latency from the fill start, both measured against
        // the same current time. For example, requestStartMs 1000, fillStartMs 1400 and now 2500
        // give an age of 1500 and a latency of 1100.
        val systemTime = System.currentTimeMillis()
        val ageMs = systemTime - placementShow.fillContext.requestStartMs
        val latencyMs = systemTime - placementShow.fillContext.fillStartMs

        // Any type other than 1, 2 or 3 returns without sending anything.
        val event: AnalyticsEvent = when (type) {
            1 -> analyticsReporter.placementEvent(
                analyticsReporter.eventFactory.createEvent(AnalyticsEventType.SHOW_SUCCESS),
                placementShow.adType,
                placementShow.placementId
            )
            2 -> analyticsReporter.placementEvent(
                analyticsReporter.eventFactory.createEvent(AnalyticsEventType.SHOW_FAIL_ERROR),
                placementShow.adType,
                placementShow.placementId
            )
            3 -> analyticsReporter.placementEvent(
                analyticsReporter.eventFactory.createEvent(AnalyticsEventType.BILLABLE_SHOW_SUCCESS),
                placementShow.adType,
                placementShow.placementId
            )
            else -> return
        }

        AnalyticsReporter.setAgeAndLatency(event, placementShow, ageMs, latencyMs)
        if (type == 2) {
            event.params.put("error_message", errorMessage)
        }
        event.auctionInfo = AnalyticsReporter.createAuctionInfo(placementShow.fillContext.resolveOutcome())

        if (type == 1) {
            val networkResult = placementShow.fillContext.networkResult
            val price = networkResult?.pricingValue
            // A missing or zero price is reported as null rather than 0.0. For example, 0.0
            // becomes null and 1.25 stays 1.25.
            val ecpm = if (price != null && price != 0.0) price else null
            event.params.put("ecpm", ecpm)

            val userId = UserInfo.getRawUserId()
            event.params.put("user_id", userId)

            // Custom parameters are attached only when show options exist and their map is
            // non-empty.
            val showOptions = placementShow.showOptions?.takeUnless { it.customParameters.isNullOrEmpty() }

            if (showOptions != null) {
                event.params["custom_parameters"] = showOptions.customParameters
            }
        }

        // Billable impression events carry no fallback fields. For the other types, an empty
        // fallback label is sent as null.
        if (type != 3) {
            val fillSource = placementShow.fillContext.fillSource
            if (null != fillSource) {
                event.params.put("fallback", fillSource.fallback)
                var fallbackName: String? = fillSource.label
                if (fallbackName.isNullOrEmpty()) {
                    fallbackName = null
                }
                event.params.put("fallback_name", fallbackName)
            }
        }

        EventDispatch.send(analyticsReporter.blockingEventSender, event, "event", event, false)
    }

    fun reportAdClick(placementShow: PlacementShow) {
        val systemTime = System.currentTimeMillis()
        // Click latency is measured from shownAtMs, which WaterfallResultListener.onAdShown sets
        // when the ad is displayed.
        val ageMs = systemTime - placementShow.shownAtMs
        val event = analyticsReporter.placementEvent(
            analyticsReporter.eventFactory.createEvent(AnalyticsEventType.AD_CLICK),
            placementShow.adType,
            placementShow.placementId
        )
        AnalyticsReporter.fillPlacementResult(event, placementShow.fillContext)
        event.auctionInfo = AnalyticsReporter.createAuctionInfo(placementShow.fillContext.resolveOutcome())
        event.params.put("latency", ageMs)

        EventDispatch.send(analyticsReporter.blockingEventSender, event, "event", event, false)
    }

    /**
     * A null or false result only logs. On success, the click URL, if present, is fired
     * asynchronously, and an AD_CLICK event is sent whether or not a URL existed.
     */
    fun reportClickResult(clickUrl: String?, placementShow: PlacementShow, didClickSucceed: Boolean?) {
        if (didClickSucceed == true) {
            if (!TextUtils.isEmpty(clickUrl)) {
                val httpConnection = HttpClient.createHttpConnectionBuilder(clickUrl!!).build()
                httpConnection.trigger(executor)
            }

            reportAdClick(placementShow)
        } else {
            Logger.debug("TrackingEventReporter - Click callback not successful")
        }
    }

    /**
     * A successful result produces no event. A timeout gets a dedicated SHOW_FAIL_TIMEOUT event
     * that includes the display timeout. Every other failure, including one with a null error,
     * goes to reportShowEvent as type 2 with the result's error message.
     */
    private fun reportDisplayResult(placementShow: PlacementShow, displayResult: DisplayResult, throwable: Throwable?) {
        Logger.debug("TrackingEventReporter - DisplayResult: $displayResult")

        if (!displayResult.isSuccess) {
            val displayError = displayResult.error

            if (displayError != null && displayError.errorType == DisplayResult.ErrorType.TIMEOUT) {
                val displayTimeout = displayResult.displayTimeout
                val currentTimeMs = System.currentTimeMillis()
                val ageMs = currentTimeMs - placementShow.fillContext.requestStartMs
                val latencyMs = currentTimeMs - placementShow.fillContext.fillStartMs

                val event = analyticsReporter.placementEvent(
                    analyticsReporter.eventFactory.createEvent(AnalyticsEventType.SHOW_FAIL_TIMEOUT),
                    placementShow.adType,
                    placementShow.placementId
                )
                AnalyticsReporter.setAgeAndLatency(event, placementShow, ageMs, latencyMs)
                // The display timeout is stored as a long in the event parameters.
                val displayTimeoutLong = displayTimeout.toLong()
                event.params.put("display_timeout", displayTimeoutLong)
                event.auctionInfo = AnalyticsReporter.createAuctionInfo(placementShow.fillContext.resolveOutcome())

                // Applies the same fallback rule as reportShowEvent: an empty label is sent as
                // null.
                val fillSource = placementShow.fillContext.fillSource
                if (null != fillSource) {
                    event.params.put("fallback", fillSource.fallback)
                    var fallbackName: String? = fillSource.label
                    if (fallbackName.isNullOrEmpty()) {
                        fallbackName = null
                    }
                    event.params.put("fallback_name", fallbackName)
                }

                EventDispatch.send(analyticsReporter.blockingEventSender, event, "event", event, false)
            } else {
                reportShowEvent(2, placementShow, displayResult.errorMessage)
            }
        }
    }

    /**
     * Runs when the displayed future resolves. Refresh requests skip the show-success event but
     * can still fire the impression URL, which is fired here only when the display has no billable
     * impression callback.
     */
    private fun reportAdDisplayed(
        request: MediationRequest, placementShow: PlacementShow, display: AdDisplay,
        impressionUrl: String?, didDisplay: Boolean?, throwable: Throwable?
    ) {
        Logger.debug("TrackingEventReporter - result: $didDisplay")
        // A null result counts as not displayed, so nothing is reported.
        val success = didDisplay == true
        if (success) {
            if (!request.isRefresh) {
                reportShowEvent(1, placementShow, null)
            }

            if (!display.supportsBillableImpressionCallback) {
                if (!TextUtils.isEmpty(impressionUrl)) {
                    val httpConnection = HttpClient.createHttpConnectionBuilder(impressionUrl!!).build()
                    httpConnection.trigger(executor)
                } else {
                    Logger.debug("TrackingEventReporter - impression not being tracked for successfully shown ad because impression URL was not found")
                }
            }
        }
    }

    /**
     * Runs only for displays that support billable callbacks. On success it fires the impression
     * URL, if present, and then sends the type 3 event even when no URL was found.
     */
    private fun reportBillableImpression(impressionUrl: String?, placementShow: PlacementShow, result: Boolean?, error: Throwable?) {
        Logger.debug("TrackingEventReporter - billable impression: $result")
        val success = result == true
        if (success) {
            if (!TextUtils.isEmpty(impressionUrl)) {
                val httpConnection = HttpClient.createHttpConnectionBuilder(impressionUrl!!).build()
                httpConnection.trigger(executor)
            } else {
                Logger.debug("TrackingEventReporter - impression not being tracked for successfully shown ad because impression URL was not found")
            }

            reportShowEvent(3, placementShow, null)
        }
    }

    /**
     * Only a true close result sends AD_CLOSE. Its latency is the time since shownAtMs, so a close
     * 4000 ms after display reports 4000.
     */
    private fun reportAdClose(placementShow: PlacementShow, result: Boolean?, error: Throwable?) {
        val success = result == true
        if (success) {
            val latencyMs = System.currentTimeMillis() - placementShow.shownAtMs
            val event = analyticsReporter.placementEvent(
                analyticsReporter.eventFactory.createEvent(AnalyticsEventType.AD_CLOSE),
                placementShow.adType,
                placementShow.placementId
            )
            AnalyticsReporter.fillPlacementResult(event, placementShow.fillContext)
            event.auctionInfo = AnalyticsReporter.createAuctionInfo(placementShow.fillContext.resolveOutcome())
            event.params.put("latency", latencyMs)
            EventDispatch.send(analyticsReporter.blockingEventSender, event, "event", event, false)
        }
    }
}
