package com.fyber.fairbid.mediation

import com.fyber.fairbid.common.concurrency.SettableFuture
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
import mediation.adapters.AnalyticsReporter
import mediation.adapters.AppConfigStore
import mediation.adapters.AppMetadataProvider
import mediation.adapters.ConfigManager
import mediation.adapters.ConfigParser
import mediation.adapters.FileCache
import mediation.adapters.MediationActivityListener
import mediation.adapters.MediationStarter
import mediation.adapters.Scheduler
import mediation.adapters.ServiceLocator
import mediation.adapters.StatsCollector
import mediation.adapters.TaskRunner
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

    private fun onConfigLoaded(config: ConfigParser.FullConfig, appId: String) {
        mediationConfig.load(config)
        placementsHandler.placements = config.placements
        Logger.debug("MediationManager - config loaded: ${config.placements.size} placements, ${config.adapterConfigurations.size} networks")
        adapterPool.configure(config.adapterConfigurations, appId)
        val adapters = adapterPool.all
        val pending = AtomicInteger(adapters.size)
        val onStarted = SettableFuture.Listener<Boolean> { _, _ ->
            if (pending.decrementAndGet() == 0) onAdaptersStarted(adapters)
        }
        if (adapters.isEmpty()) onAdaptersStarted(adapters)
        adapters.forEach { it.adapterStarted.addListener(onStarted, executor) }
    }

    private fun onAdaptersStarted(adapters: List<NetworkAdapter>) {
        adapters.forEach { Logger.debug("MediationManager - ${it.marketingName}: started = ${it.adapterStarted.getOrDefault(false)}") }
        ServiceLocator.adapterStatusRepository.update(adapters, contextReference.applicationContext)
        contextReference.foregroundActivity?.let { ServiceLocator.impressionTracker.showPopupIfNeeded(it, mediationConfig) }
    }
}
