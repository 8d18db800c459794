/*
 * Builds analytics events and hands them on for sending. Each report takes a fresh event from the
 * factory and, where there is a request, tags it with the ad type and placement. It then fills the
 * event's sections with the companion's map builders and sends it through the event sender. Crash
 * reports skip the factory and the sender and go to the queue with callbacks. The builders return
 * null for a missing model, result or auction, and AnalyticsEvent.toMap then leaves that section
 * out.
 */
package mediation.adapters

import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.mediation.adapter.AdapterPool
import java.util.concurrent.ScheduledThreadPoolExecutor

/** Reports the SDK's events to the backend. */
class AnalyticsReporter(
    val configRequestBuilder: RequestBuilders.ConfigRequestBuilder,
    val channelFactory: Channels.ChannelFactory,
    val executor: ScheduledThreadPoolExecutor,
    val clock: Utils.Clock,
    val screenUtils: ScreenUtils,
    val queue: EventSender,
    val eventSender: EventSenderWrapper,
    val eventRouter: EventRouter,
    val eventsFactory: EventFactory,
    val contextAndExecutor: PauseAwareTask.ContextAndExecutor,
    val storage: Storage,
    val statsStorage: StatsStorage,
    val blockingEventSender: BlockingEventSender,
    val cacheHelper: CacheHelper,
    val configManager: ConfigManager,
    val storageRepository: StorageRepository,
    val fairBidStateHolder: FairBidStateHolder
) {
    /** The current session, for the events that carry it. */
    val sessionInfoProvider = SessionInfoProvider()

    /**
     * Looks the session up anew on each call, so each event gets whichever session is current when
     * it is built.
     */
    class SessionInfoProvider {
        fun currentSessionInfo(): Map<String, Any?> = ServiceLocator.userSessionTracker.currentSession.let {
            mapOf("session_id" to it.id, "session_start" to it.startedAt)
        }
    }

    /**
     * Exposes the cache helper and the event factory under second names.
     */
    val fullscreenAdCloseTimestampTracker: CacheHelper get() = cacheHelper

    val eventFactory: EventFactory get() = eventsFactory

    /** The event with the ad type and placement that it is about. */
    fun placementEvent(event: AnalyticsEvent, adType: Constants.AdType, placementId: Int): AnalyticsEvent = event.apply {
        // The enum name is lower-cased, so a value named BANNER is sent as banner.
        params["ad_type"] = adType.name.lowercase()
        params["placement_id"] = placementId
    }

    /**
     * Reports a non-traditional network that timed out, with its latency and details text beside
     * the request and network sections.
     */
    fun reportNonTraditionalTimeout(request: MediationRequest, networkModel: NetworkModel, latency: Long, details: String) {
        val event = placementEvent(eventsFactory.createEvent(AnalyticsEventType.NON_TRADITIONAL_TIMEOUT), request.adType, request.placementId)
        event.requestInfo = createRequestInfo(request)
        event.networkInfo = createNetworkInfo(networkModel)
        event.params["latency"] = latency
        event.params["details"] = details
        eventSender.send(event, false)
    }

    /**
     * Reports that the request fell back, with the reason's name in lower case, the fallback's
     * name and the ad unit's id.
     */
    fun reportFallback(networkModel: NetworkModel, adUnit: AdUnit, request: MediationRequest, reason: FallbackReason, fallbackName: String) {
        val event = placementEvent(eventsFactory.createEvent(AnalyticsEventType.FALLBACK), request.adType, request.placementId)
        event.requestInfo = createRequestInfo(request)
        event.networkInfo = createNetworkInfo(networkModel)
        event.adUnitInfo = AdUnitInfo(adUnit.id)
        event.params["fallback_reason"] = reason.name.lowercase()
        event.params["fallback_name"] = fallbackName
        eventSender.send(event, false)
    }

    /** Reports the SDK's start, once its config is in force: the session, the placements and the networks. */
    fun reportSdkStart(placementCount: Int, networks: List<String>) {
        // Carries the session rather than a request, since the start isn't tied to any placement.
        val event = eventsFactory.createEvent(AnalyticsEventType.SDK_START)
        event.sessionInfo = sessionInfoProvider.currentSessionInfo()
        event.params["placements"] = placementCount
        event.params["networks"] = networks
        eventSender.send(event, false)
    }

    /** Reports the app's request for a placement. */
    fun reportAdRequest(request: MediationRequest) {
        val event = placementEvent(eventsFactory.createEvent(AnalyticsEventType.AD_REQUEST), request.adType, request.placementId)
        event.requestInfo = createRequestInfo(request)
        eventSender.send(event, false)
    }

    /** Reports a crash, with the configured adapters, straight to the backend. */
    fun reportUncaughtException(exception: Throwable, adapterPool: AdapterPool, handled: Boolean, extra: Any?) {
        // Built directly with the clock's time instead of through the factory. It goes out through
        // the queue, whose callbacks are keyed by the event id.
        val event = AnalyticsEvent(AnalyticsEventType.SDK_CRASH, clock.currentTimeMillis())
        event.params["exception"] = exception.javaClass.name
        // The message may be null, and the stack trace is sent in full as text.
        event.params["message"] = exception.message
        event.params["stack_trace"] = exception.stackTraceToString()
        event.params["adapters"] = adapterPool.all.map { it.canonicalName }
        event.params["handled"] = handled
        // The extra data is added only when present, as its string form.
        extra?.let { event.params["extra"] = it.toString() }
        queue.sendEvent(event, EventCallbacks(event.eventType.id))
    }

    companion object {
        /**
         * Flattens the request into its id, ad type, placement and the auto-request, test-suite
         * and refresh flags.
         */
        fun createRequestInfo(request: MediationRequest): Map<String, Any?> = mapOf(
            "request_id" to request.requestId, "ad_type" to request.adType.name.lowercase(), "placement_id" to request.placementId,
            "auto_request" to request.isAutoRequest, "test_suite" to request.isTestSuiteRequest, "refresh" to request.isRefresh
        )

        /**
         * A null model gives null, so the event's network section is left out.
         */
        fun createNetworkInfo(networkModel: NetworkModel?): Map<String, Any?>? = networkModel?.let {
            mapOf("network" to it.name, "instance_id" to it.instanceId, "pricing_value" to it.pricingValue)
        }

        fun instanceInfo(result: NetworkResult?): Map<String, Any?>? = result?.let {
            // Describes the winning result by network, instance, CPM and demand source; a null
            // result gives null.
            mapOf("network" to it.networkModel.name, "instance_id" to it.networkModel.instanceId, "cpm" to it.cpm,
                "demand_source" to it.demandSource)
        }

        /** The network info, with the version of the network's SDK. */
        fun createNetworkInfoWithError(networkModel: NetworkModel?, networkVersion: String): Map<String, Any?>? =
            createNetworkInfo(networkModel)?.plus("network_version" to networkVersion)

        /** The event with its show's request and winner, its age since the request and its latency since the fill. */
        fun setAgeAndLatency(event: AnalyticsEvent, placementShow: PlacementShow, ageMs: Long, latencyMs: Long) {
            // Filling the result first overwrites any request, ad unit and instance sections
            // already on the event.
            fillPlacementResult(event, placementShow.fillContext)
            event.params["age"] = ageMs
            event.params["latency"] = latencyMs
        }

        /**
         * Null when there is no expirable; otherwise its label, start time and expiry time.
         */
        fun createAuctionInfo(expirable: Expirable?): Map<String, Any?>? = expirable?.let {
            mapOf("label" to it.label(), "started_at" to it.startedAt(), "expires_at" to it.expiresAt())
        }

        /** The event with the request's outcome: its request, ad unit and winner. */
        fun fillPlacementResult(event: AnalyticsEvent, result: PlacementFillContext) {
            // instanceInfo gives null for a missing network result, and the event then omits the
            // instance section.
            event.requestInfo = createRequestInfo(result.mediationRequest)
            event.adUnitInfo = AdUnitInfo(result.adUnit.id)
            event.instanceInfo = instanceInfo(result.networkResult)
        }
    }
}
