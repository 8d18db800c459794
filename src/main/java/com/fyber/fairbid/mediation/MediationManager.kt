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
import mediation.adapters.AnalyticsReporter
import mediation.adapters.AppConfigStore
import mediation.adapters.AppMetadataProvider
import mediation.adapters.ConfigManager
import mediation.adapters.ConfigParser
import mediation.adapters.FileCache
import mediation.adapters.MediationActivityListener
import mediation.adapters.MediationStarter
import mediation.adapters.PlacementFillContext
import mediation.adapters.Scheduler
import mediation.adapters.ServiceLocator
import mediation.adapters.StatsCollector
import mediation.adapters.TaskRunner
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
    val clock: Utils.a_2,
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
    val mediationStarter = MediationStarter(this)
    private val started = AtomicBoolean(false)

    /**
     * Starts mediation once: with an activity on screen, loads the config, then creates and starts
     * the configured adapters; without one, waits for the first activity.
     */
    fun b(start: Boolean) {
        if (!start) return
        if (contextReference.foregroundActivity == null) {
            contextReference.activityListeners.add(MediationActivityListener(this, MediationRequest(Constants.AdType.UNKNOWN, 0)))
            return
        }
        val appId = com.fyber.a_2.e() ?: return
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

    private val pendingShows = ConcurrentHashMap<Pair<Int, Constants.AdType>, SettableFuture<AdDisplay>>()

    /** Requests an ad for the request's placement; the future completes with the fill, or with no fill. */
    fun request(mediationRequest: MediationRequest): SettableFuture<PlacementFillContext> =
        placementsHandler.request(mediationRequest) { placementId ->
            Logger.debug("MediationManager - request started for placement $placementId")
            null
        }

    /**
     * Shows the placement's latest fill; the future completes with the show's AdDisplay, whose events
     * tell the display, impression, click, reward and close, or whose first event is the show's failure.
     */
    fun show(placementId: Int, adType: Constants.AdType, showOptions: ShowOptions?): SettableFuture<AdDisplay> {
        val display = SettableFuture.create<AdDisplay>()
        pendingShows[placementId to adType] = display
        val fill = placementsHandler.getAuditResultFuture(placementId, adType)
        if (fill == null) {
            reportShowFailure(placementId, DisplayResult(DisplayResult.Error(DisplayResult.ErrorType.REQUEST_ERROR,
                "The placement has not been requested", RequestFailure.NOT_YET_REQUESTED)), adType)
        } else {
            WaterfallResultListener(fill, this, adType, placementId, System.currentTimeMillis(), showOptions).listen()
        }
        return display
    }

    init {
        // A show that failed before any ad was shown gives its requester an AdDisplay whose first event is the failure.
        statsCollector.eventStream.addListener({ event ->
            val failure = (event as? AdEvents.ShowEvent)?.displayResult ?: return@addListener
            Logger.debug("MediationManager - show of placement ${event.placementId} failed: ${failure.errorMessage}")
            pendingShows.remove(event.placementId to event.adType)?.set(AdDisplay.newBuilder().build().also {
                it.displayEventStream.sendEvent(failure)
            })
        }, Runnable::run)
    }

    fun reportShowFailure(placementId: Int, displayResult: DisplayResult, adType: Constants.AdType) {
        statsCollector.eventStream.sendEvent(AdEvents.ShowEvent(placementId, displayResult, adType))
    }

    fun trackAdDisplay(display: AdDisplay, adType: Constants.AdType) {
        display.adDisplayedListener.addListener({ shown, _ ->
            if (shown == true) userSessionTracker.currentSession.addImpression(adType)
        }, executor)
    }

    /** Hands the show's AdDisplay to its requester. */
    fun trackPlacementDisplay(handler: PlacementsHandler, request: MediationRequest, display: AdDisplay, adType: Constants.AdType, placementId: Int) {
        pendingShows.remove(placementId to adType)?.set(display)
    }

    private fun onConfigLoaded(config: ConfigParser.FullConfig, appId: String) {
        mediationConfig.load(config)
        placementsHandler.placements = config.placements
        Logger.debug("MediationManager - config loaded: ${config.placements.size} placements, ${config.adapterConfigurations.size} networks")
        adapterPool.configure(config.adapterConfigurations, appId)
        val adapters = adapterPool.all
        // The analysis waits for the adapters that start now; the others start when first needed.
        val starting = adapters.filter { it.shouldStartOnInit() || it.adapterStarted.isDone }
        val pending = AtomicInteger(starting.size)
        val onStarted = SettableFuture.Listener<Boolean> { _, _ ->
            if (pending.decrementAndGet() == 0) onAdaptersStarted(adapters)
        }
        if (starting.isEmpty()) onAdaptersStarted(adapters)
        starting.forEach { it.adapterStarted.addListener(onStarted, executor) }
    }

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
    }

    private fun onAdaptersStarted(adapters: List<NetworkAdapter>) {
        adapters.forEach { Logger.debug("MediationManager - ${it.marketingName}: started = ${it.adapterStarted.getOrDefault(false)}") }
        ServiceLocator.adapterStatusRepository.update(adapters, contextReference.applicationContext)
        contextReference.foregroundActivity?.let { ServiceLocator.impressionTracker.showPopupIfNeeded(it, mediationConfig) }
    }
}
