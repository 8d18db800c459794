/*
 * Runs mediation from start to show. startMediation loads the config once an activity is on
 * screen, and onConfigLoaded hands it to the mediation config, the placements and the adapter
 * pool. It then waits for every adapter's start to settle before it requests each placement that
 * the preload gate admits. A request's outcome drives its placement's auto-request backoff in
 * autoRequestController. A show waits in pendingShows, keyed by placement id and ad type, until
 * trackPlacementDisplay hands over the real AdDisplay or a ShowEvent on the stats event stream
 * turns it into a failed one.
 */
package com.fyber.fairbid.mediation

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.ShowOptions
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.FairBidState
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.PlacementsHandler
import com.fyber.fairbid.sdk.session.UserSessionTracker
import mediation.adapters.AdEvents
import mediation.adapters.AdTypeConfigs
import mediation.adapters.AutoRequestController
import mediation.adapters.AutoRequestRestarter
import mediation.adapters.MediationAutoRequestInvoker
import mediation.adapters.PlacementPreloadGate
import mediation.adapters.RequestStartedCallback
import mediation.adapters.AnalyticsReporter
import mediation.adapters.AppConfigStore
import mediation.adapters.AppMetadataProvider
import mediation.adapters.ConfigManager
import mediation.adapters.ConfigParser
import mediation.adapters.EventSerializer
import mediation.adapters.FileCache
import mediation.adapters.MediationActivityListener
import mediation.adapters.MediationStarter
import mediation.adapters.PlacementFillContext
import mediation.adapters.Scheduler
import mediation.adapters.ServiceLocator
import mediation.adapters.StatsCollector
import mediation.adapters.TaskRunner
import mediation.adapters.TrackingEventReporter
import mediation.adapters.WaterfallResultListener
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/** Runs mediation: starts it with the loaded configuration and serves the placements' requests. */
class MediationManager(
    val executor: ScheduledThreadPoolExecutor,
    val contextReference: ContextReference,
    val statsCollector: StatsCollector,
    val clock: Utils.Clock,
    val analyticsReporter: AnalyticsReporter,
    val configManager: ConfigManager,
    val scheduler: Scheduler,
    val fairBidState: FairBidState,
    val appConfigStore: AppConfigStore,
    val adapterPool: AdapterPool,
    val mediationConfig: MediationConfig,
    val userSessionTracker: UserSessionTracker,
    val appMetadataProvider: AppMetadataProvider,
    val fileCache: FileCache,
    val placementsHandler: PlacementsHandler,
    val taskRunner: TaskRunner
) {
    /**
     * Built with this manager as its argument during construction, so it can't rely on properties
     * declared further down being set yet.
     */
    val mediationStarter = MediationStarter(this)
    /**
     * Set only when a config load is under way or has succeeded; a failed load clears it so that a
     * later call can try again.
     */
    private val started = AtomicBoolean(false)

    /**
     * Starts mediation once: with an activity on screen, loads the config, then creates and starts
     * the configured adapters; without one, waits for the first activity.
     */
    fun startMediation(start: Boolean) {
        // A false argument does nothing, and neither does a call made before the app id is known.
        if (!start) return
        // Without a foreground activity the flag is left unset and a listener is registered, so
        // the start is tried again once an activity appears.
        if (contextReference.foregroundActivity == null) {
            contextReference.activityListeners.add(MediationActivityListener(this, MediationRequest(Constants.AdType.UNKNOWN, 0)))
            return
        }
        val appId = com.fyber.StartState.getAppId() ?: return
        // Only one caller gets past this point until a config load fails; every concurrent or
        // later call returns here.
        if (!started.compareAndSet(false, true)) return
        configManager.load(analyticsReporter.configRequestBuilder.url(appId)) { config, error ->
            if (config == null) {
                Logger.error("MediationManager - mediation did not start: $error")
                started.set(false)
            } else {
                onConfigLoaded(config, appId)
            }
        }
    }

    /**
     * One waiting show per placement id and ad type; a second show of the same pair replaces the
     * earlier entry in this map.
     */
    private val pendingShows = ConcurrentHashMap<Pair<Int, Constants.AdType>, SettableFuture<AdDisplay>>()

    val autoRequestController = AutoRequestController(executor, mediationConfig, contextReference.backgroundSignal)

    /**
     * Requests an ad for the request's placement; the future completes with the fill, or with no fill.
     * An auto-requested placement (not a test-suite request) is requested again after a no fill, with
     * its backoff, and after each close of its ad.
     */
    fun request(mediationRequest: MediationRequest): SettableFuture<PlacementFillContext> {
        val future = SettableFuture.create<PlacementFillContext>()
        analyticsReporter.reportAdRequest(mediationRequest)
        MediationAutoRequestInvoker(mediationRequest, this, mediationRequest.adType, mediationRequest.placementId, future)()
        // The listener runs on the executor after the request completes, whether it filled or
        // failed.
        future.addListener({ fill, _ ->
            val callback = autoRequestController.sendCallbacks[mediationRequest.placementId]
            // A fill with a successful network result restarts the backoff from its first delay. A
            // null fill, or one without a successful network result, schedules a retry unless it
            // came from the test suite. A placement without a send callback is left alone either
            // way.
            if (fill?.hasSuccessfulNetworkResult() == true) callback?.backoff?.reset()
            else if (!mediationRequest.isTestSuiteRequest) callback?.retry()
        }, executor)
        return future
    }

    /** Prepares the request: the callback that hears that it started. */
    fun prepareRequest(mediationRequest: MediationRequest, onRequestStarted: RequestStartedCallback<Int, Void>) = mediationRequest to onRequestStarted

    /** Runs the prepared request of the placement through the placements. */
    fun runRequest(handler: PlacementsHandler, placementId: Int, adType: Constants.AdType,
          request: Pair<MediationRequest, RequestStartedCallback<Int, Void>>): SettableFuture<PlacementFillContext> =
        handler.request(request.first, request.second)

    /**
     * Only logs the start; the Void result is always null.
     */
    private val requestStarted = RequestStartedCallback<Int, Void> { placementId ->
        Logger.debug("MediationManager - request started for placement $placementId")
        null
    }

    /**
     * Shows the placement's latest fill; the future completes with the show's AdDisplay, whose events
     * tell the display, impression, click, reward and close, or whose first event is the show's failure.
     */
    fun show(placementId: Int, adType: Constants.AdType, showOptions: ShowOptions?): SettableFuture<AdDisplay> {
        val display = SettableFuture.create<AdDisplay>()
        // Registered before the fill lookup, so that the failure event that reportShowFailure
        // sends below finds this future and completes it.
        pendingShows[placementId to adType] = display
        val fill = placementsHandler.getAuditResultFuture(placementId, adType)
        // No audit result means that the placement was never requested, so the show fails at once
        // with NOT_YET_REQUESTED.
        if (fill == null) {
            reportShowFailure(placementId, DisplayResult(DisplayResult.Error(DisplayResult.ErrorType.REQUEST_ERROR,
                "The placement has not been requested", RequestFailure.NOT_YET_REQUESTED)), adType)
        } else {
            WaterfallResultListener(fill, this, adType, placementId, System.currentTimeMillis(), showOptions).listen()
        }
        return display
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so pendingShows
     * already exists when these listeners are added.
     */
    init {
        // A show that failed before any ad was shown gives its requester an AdDisplay whose first event is the failure.
        statsCollector.eventStream.addListener({ event ->
            val failure = (event as? AdEvents.ShowEvent)?.displayResult ?: return@addListener
            Logger.debug("MediationManager - show of placement ${event.placementId} failed: ${failure.errorMessage}")
            // Removing the entry means that each waiting show is completed once; a later failure
            // for the same pair finds nothing.
            pendingShows.remove(event.placementId to event.adType)?.set(AdDisplay.newBuilder().build().also {
                it.displayEventStream.sendEvent(failure)
            })
        }, Runnable::run)
        // A second listener on the same stream forwards events to the tracking reporter.
        statsCollector.eventStream.addListener(TrackingEventReporter(executor, analyticsReporter, clock), Runnable::run)
    }

    fun reportShowFailure(placementId: Int, displayResult: DisplayResult, adType: Constants.AdType) {
        // The show failure travels as an event, and the init listener turns it into the
        // requester's failed AdDisplay.
        statsCollector.eventStream.sendEvent(AdEvents.ShowEvent(placementId, displayResult, adType))
    }

    fun trackAdDisplay(display: AdDisplay, adType: Constants.AdType) {
        // An impression is counted in the current session only when the display listener completes
        // with true; false, null or an error counts nothing.
        display.adDisplayedListener.addListener({ shown, _ ->
            if (shown == true) userSessionTracker.currentSession.addImpression(adType)
        }, executor)
    }

    /** Hands the show's AdDisplay to its requester; the close of an auto-requested placement's ad requests the next. */
    fun trackPlacementDisplay(handler: PlacementsHandler, request: MediationRequest, display: AdDisplay, adType: Constants.AdType, placementId: Int) {
        // The future of the matching show gets this display; if none is waiting, the display is
        // only tracked for its close.
        pendingShows.remove(placementId to adType)?.set(display)
        // Each close triggers the placement's send callback at once, so an auto-requested
        // placement fetches its next ad.
        display.closeListener.addListener({ _, _ -> autoRequestController.sendCallbacks[placementId]?.runNow() }, executor)
    }

    private fun onConfigLoaded(config: ConfigParser.FullConfig, appId: String) {
        // The mediation config is loaded first because the auto-request controller and the backoff
        // settings read it.
        mediationConfig.load(config)
        // The events settings of the config decide which events the sender sends.
        (config.sdkConfig.get("events") as? EventSerializer)?.let { analyticsReporter.eventSender.eventSerializer.setDefaultValueProvider(it) }
        // The start report lists the placement count and each adapter configuration's canonical
        // name.
        analyticsReporter.reportSdkStart(config.placements.size, config.adapterConfigurations.map { it.canonicalName })
        // The placements are set before the adapters start, because onAdaptersStarted walks them
        // to send the first requests.
        placementsHandler.placements = config.placements
        Logger.debug("MediationManager - config loaded: ${config.placements.size} placements, ${config.adapterConfigurations.size} networks")
        adapterPool.configure(config.adapterConfigurations, appId)
        (contextReference.applicationContext as? android.app.Application)?.let {
            AutoRequestRestarter(autoRequestController, executor).start(it, contextReference, statsCollector)
        }
        val adapters = adapterPool.all
        // The analysis waits for the start of every adapter that the pool started.
        val pending = AtomicInteger(adapters.size)
        val onStarted = SettableFuture.Listener<Boolean> { _, _ ->
            if (pending.decrementAndGet() == 0) onAdaptersStarted(adapters)
        }
        // With no adapters no listener would ever fire, so the analysis runs straight away.
        if (adapters.isEmpty()) onAdaptersStarted(adapters)
        adapters.forEach { it.adapterStarted.addListener(onStarted, executor) }
    }

    /**
     * Static getters so that Java code can reach the manager's services without Kotlin property
     * syntax.
     */
    companion object {
        @JvmStatic
        fun getPlacementsHandler(manager: MediationManager) = manager.placementsHandler

        @JvmStatic
        fun getAnalyticsReporter(manager: MediationManager) = manager.analyticsReporter

        @JvmStatic
        fun getExpirationTracker(manager: MediationManager) = manager.placementsHandler.expirationManager

        @JvmStatic
        fun getStatsCollector(manager: MediationManager) = manager.statsCollector

        @JvmStatic
        fun getNetworkCallbackExecutorService(manager: MediationManager): Executor = manager.executor

        @JvmStatic
        fun getFileCache(manager: MediationManager) = manager.fileCache

        /** The ad type's auto-request backoff delays, in seconds (its `auto_request_backoff` setting). */
        @JvmStatic
        fun getAutoRequestBackoff(manager: MediationManager, adType: Constants.AdType): LongArray =
            (AdTypeConfigs.forAdType(adType, manager.mediationConfig.sdkConfiguration).get("auto_request_backoff") as? org.json.JSONArray)
                ?.let { backoff -> LongArray(backoff.length()) { backoff.optLong(it) } } ?: longArrayOf(5, 10, 20, 40, 80)

        @JvmStatic
        fun getAutoRequestController(manager: MediationManager) = manager.autoRequestController

        @JvmStatic
        fun getExecutor(manager: MediationManager) = manager.executor

        @JvmStatic
        fun getRequestStartedCallback(manager: MediationManager) = manager.requestStarted
    }

    private fun onAdaptersStarted(adapters: List<NetworkAdapter>) {
        // Each adapter is logged with its start outcome, read as false when the start failed or
        // has not settled.
        adapters.forEach { Logger.debug("MediationManager - ${it.marketingName}: started = ${it.adapterStarted.getOrDefault(false)}") }
        ServiceLocator.adapterStatusRepository.update(adapters, contextReference.applicationContext)
        placementsHandler.placements.values.forEach { placement ->
            val request = MediationRequest(placement.adType, placement.id)
            // Each placement is requested once here, and only when the preload gate admits it.
            if (PlacementPreloadGate.shouldRequestPlacement(request, placement)) request(request)
        }
        // The test-suite popup can appear only when an activity is on screen.
        contextReference.foregroundActivity?.let { ServiceLocator.testSuiteLauncher.showPopupIfNeeded(it, mediationConfig) }
    }
}
