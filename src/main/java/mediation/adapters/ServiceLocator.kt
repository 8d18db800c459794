package mediation.adapters

import com.fyber.fairbid.http.requests.UrlParametersProvider
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.MediationManager
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.sdk.mediation.data.AdapterStatusRepository
import com.fyber.fairbid.sdk.placements.PlacementsHandler
import com.fyber.fairbid.sdk.session.UserSessionTracker
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * This is a static access point to the shared AppComponents. Each property reads through it on
 * every access instead of caching the component.
 */
object ServiceLocator
{
    // AppComponents.instance is captured once, when this object is first initialised.
    @JvmField
    val serviceLocator: ServiceContainer = ServiceContainer.instance

    val adapterPool: AdapterPool
        get() = serviceLocator.adapterPool

    val adapterStatusRepository: AdapterStatusRepository
        get() = serviceLocator.adapterStatusRepository

    val eventTracker: AnalyticsReporter
        get() = serviceLocator.analyticsReporter

    val appConfigStore: AppConfigStore
        get() = serviceLocator.appConfigStore

    val clock: Utils.a_2
        get() = serviceLocator.clock

    val contextReference: ContextReference
        get() = serviceLocator.contextReference

    val backgroundExecutor: ScheduledThreadPoolExecutor
        get() = serviceLocator.executorService

    val mediationStats: CacheHelper
        get() = serviceLocator.cacheHelper

    val connectivityMonitor: ConnectivityMonitor
        get() = serviceLocator.connectivityMonitor

    val sdkLifecycle: SdkLifecycle
        get() = serviceLocator.sdkLifecycle

    val mainThreadExecutor: MainThreadExecutor
        get() = serviceLocator.mainThreadExecutor

    val mediationConfig: MediationConfig
        get() = serviceLocator.mediationConfig

    val mediationManager: MediationManager
        get() = serviceLocator.mediationManager

    val placementsHandler: PlacementsHandler
        get() = serviceLocator.placementsHandler

    val screenUtils: ScreenUtils
        get() = serviceLocator.screenUtils

    val testSuiteLauncher: TestSuiteLauncher
        get() = serviceLocator.testSuiteLauncher

    val userSessionTracker: UserSessionTracker
        get() = serviceLocator.userSessionTracker

    val urlParametersProvider: UrlParametersProvider
        get() = serviceLocator.urlParametersProvider

    val bannerController: BannerController
        get() = serviceLocator.bannerController
}
