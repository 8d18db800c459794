/*
 * Turns network configurations into running adapters. configure maps each canonical name to a
 * concrete adapter class, stores it under that name, initialises it with the shared context
 * reference, both executors and screen utilities, and starts it. The pool keeps adapters in
 * insertion order, so all returns them in the order configure met them, and getAdapter finds one
 * by name. Names with no matching adapter are logged and skipped. The remaining constructor
 * dependencies are only held as public properties.
 */
package com.fyber.fairbid.mediation.adapter

import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.LocationProvider
import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import mediation.adapters.AdColonyAdapter
import mediation.adapters.AdInfo
import mediation.adapters.AdMobNetworkAdapter
import mediation.adapters.AmazonAdapter
import mediation.adapters.AppLovinAdapter
import mediation.adapters.ChartboostAdapter
import mediation.adapters.FairBidStateHolder
import mediation.adapters.GamAdapter
import mediation.adapters.InMobiAdapter
import mediation.adapters.IronSourceAdapter
import mediation.adapters.MainThreadExecutor
import mediation.adapters.MarketplaceNetworkAdapter
import mediation.adapters.MetaNetworkAdapter
import mediation.adapters.MyTargetAdapter
import mediation.adapters.OguryAdapter
import mediation.adapters.PangleAdapter
import mediation.adapters.RequestHandler
import mediation.adapters.Scheduler
import mediation.adapters.ScreenUtils
import mediation.adapters.UnityAdsAdapter
import mediation.adapters.HyprMXAdapter
import mediation.adapters.MintegralAdapter
import mediation.adapters.VerveNetworkAdapter
import mediation.adapters.VungleAdapter
import java.util.Collections
import java.util.concurrent.ScheduledThreadPoolExecutor

/** Creates, by network name, the adapter of each configured network, starts it and keeps it. */
class AdapterPool(
    val contextReference: ContextReference,
    val executor: ScheduledThreadPoolExecutor,
    val mainThreadExecutor: MainThreadExecutor,
    val locationProvider: LocationProvider,
    val clock: Utils.Clock,
    val fetchResultFactory: FetchResult.Factory,
    val screenUtils: ScreenUtils,
    val scheduler: Scheduler,
    val requestHandler: RequestHandler,
    val utils: Utils,
    val adInfo: AdInfo,
    val mediationConfig: MediationConfig,
    val fairBidStateHolder: FairBidStateHolder
) {
    /**
     * A synchronized wrapper over a LinkedHashMap. Single puts and gets lock on it, but iteration
     * must hold the same lock, which is why all copies the values inside synchronized(adapters). A
     * repeated canonical name replaces the earlier adapter but keeps that name's first position.
     */
    private val adapters: MutableMap<String, NetworkAdapter> = Collections.synchronizedMap(LinkedHashMap())

    /** The configured adapters, in the order of the config. */
    val all: List<NetworkAdapter> get() = synchronized(adapters) { adapters.values.toList() }

    /** The adapter of the network's canonical name, started first when asked to. */
    fun getAdapter(canonicalName: String, startIfNeeded: Boolean): NetworkAdapter? =
        adapters[canonicalName]?.also { if (startIfNeeded) it.start() }

    /** Creates the adapter of each configured network whose adapter is in the SDK, initialises it and starts it. */
    fun configure(configurations: List<AdapterConfiguration>, appId: String) {
        // Entries are handled strictly in list order. An exception from init or start ends the
        // loop, leaving later entries unconfigured.
        for (configuration in configurations) {
            val adapter = create(configuration.canonicalName, appId)
            if (adapter == null) {
                Logger.debug("AdapterPool - no adapter for the network ${configuration.canonicalName}")
                continue
            }
            // The adapter is stored before init and start run, so it is already visible to
            // getAdapter and all even if either of them throws.
            adapters[configuration.canonicalName] = adapter
            Logger.debug("AdapterPool - initialising the ${adapter.marketingName} adapter")
            // The main-thread executor is handed over through asExecutorService; the background
            // ScheduledThreadPoolExecutor is passed as is.
            adapter.init(configuration, contextReference, executor, mainThreadExecutor.asExecutorService(), screenUtils)
            adapter.start()
        }
    }

    /**
     * Resolves the name through Network.fromCanonicalName. Any Network value without a case here
     * gives null, which configure logs and skips. Only the marketplace adapter takes constructor
     * arguments: the context reference and the app id passed to configure.
     */
    private fun create(canonicalName: String, appId: String): NetworkAdapter? = when (Network.fromCanonicalName(canonicalName)) {
        Network.FYBERMARKETPLACE -> MarketplaceNetworkAdapter(contextReference, appId)
        Network.ADMOB -> AdMobNetworkAdapter()
        Network.GAM -> GamAdapter()
        Network.AMAZON -> AmazonAdapter()
        Network.APPLOVIN -> AppLovinAdapter()
        Network.CHARTBOOST -> ChartboostAdapter()
        Network.INMOBI -> InMobiAdapter()
        Network.IRONSOURCE -> IronSourceAdapter()
        Network.META -> MetaNetworkAdapter()
        Network.MYTARGET -> MyTargetAdapter()
        Network.OGURY -> OguryAdapter()
        Network.PANGLE -> PangleAdapter()
        Network.UNITYADS -> UnityAdsAdapter()
        Network.VERVE -> VerveNetworkAdapter()
        Network.VUNGLE -> VungleAdapter()
        Network.MINTEGRAL -> MintegralAdapter()
        Network.ADCOLONY -> AdColonyAdapter()
        Network.HYPRMX -> HyprMXAdapter()
        else -> null
    }
}
