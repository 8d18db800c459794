package mediation.adapters

import com.fyber.fairbid.http.requests.UrlParametersProvider
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.MediationManager
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.sdk.mediation.data.AdapterStatusRepository
import com.fyber.fairbid.sdk.placements.PlacementsHandler
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * This is a static access point to the shared AppComponents. Each property reads through it on
 * every access instead of caching the component.
 */
object ServiceLocator
{
    // AppComponents.instance is captured once, when this object is first initialised.
    @JvmField
    val serviceLocator: AppComponents = AppComponents.instance

    val adapterPool: AdapterPool
        get() = serviceLocator.adapterPool

    val adapterStatusRepository: AdapterStatusRepository
        get() = serviceLocator.adapterStatusRepository

    // Several property names differ from their backing fields: eventTracker reads eventDispatcher,
    // consentStore reads screenUtils, and impressionTracker reads testSuiteLauncher. Search by the
    // backing field's name.
    val eventTracker: MediationEventReporter
        get() = serviceLocator.eventDispatcher

    val appConfigStore: AppConfigStore
        get() = serviceLocator.appConfigStore

    val utilsHelper: Utils.a_2
        get() = serviceLocator.utilsCallbacks

    val contextReference: ContextReference
        get() = serviceLocator.contextReference

    val backgroundExecutor: ScheduledThreadPoolExecutor
        get() = serviceLocator.executorService

    val mediationStats: CacheHelper
        get() = serviceLocator.cacheHelper

    val connectivityMonitor: ConnectivityMonitor
        get() = serviceLocator.contextStore

    val sdkLifecycle: SdkLifecycle
        get() = serviceLocator.sdkLifecycle

    val mainThreadExecutor: MainThreadExecutor
        get() = serviceLocator.mainThreadExecutorService

    val mediationConfig: MediationConfig
        get() = serviceLocator.mediationConfig

    val mediationManager: MediationManager
        get() = serviceLocator.mediationManager

    val placementsHandler: PlacementsHandler
        get() = serviceLocator.placementsHandler

    val consentStore: ScreenUtils
        get() = serviceLocator.screenUtils

    val impressionTracker: TestSuiteLauncher
        get() = serviceLocator.testSuiteLauncher

    val urlParametersProvider: UrlParametersProvider
        get() = serviceLocator.urlParametersProvider
}
