/*
 * Gives static access to the SDK's shared components by forwarding each property to one
 * ServiceContainer, so callers need no reference to the container itself. Since serviceContainer
 * is read when this object is first touched, any property access before the container's instance
 * is ready happens at that point too. Each getter only forwards, so what it returns depends
 * entirely on the container.
 */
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
 * This is a static access point to the shared ServiceContainer. Each property reads through it on
 * every access instead of caching the component.
 */
object ServiceLocator
{
    // ServiceContainer.instance is captured once, when this object is first initialised.
    @JvmField
    val serviceContainer: ServiceContainer = ServiceContainer.instance

    val adapterPool: AdapterPool
        get() = serviceContainer.adapterPool

    val adapterStatusRepository: AdapterStatusRepository
        get() = serviceContainer.adapterStatusRepository

    val analyticsReporter: AnalyticsReporter
        get() = serviceContainer.analyticsReporter

    val appConfigStore: AppConfigStore
        get() = serviceContainer.appConfigStore

    val clock: Utils.Clock
        get() = serviceContainer.clock

    val contextReference: ContextReference
        get() = serviceContainer.contextReference

    // Published as backgroundExecutor but read from the container's executorService, so the two
    // names refer to the same scheduled pool.
    val backgroundExecutor: ScheduledThreadPoolExecutor
        get() = serviceContainer.executorService

    val cacheHelper: CacheHelper
        get() = serviceContainer.cacheHelper

    val connectivityMonitor: ConnectivityMonitor
        get() = serviceContainer.connectivityMonitor

    val sdkLifecycle: SdkLifecycle
        get() = serviceContainer.sdkLifecycle

    // Forwards to the container's main thread executor; callers that must run on the UI thread
    // should take it from here, not from backgroundExecutor.
    val mainThreadExecutor: MainThreadExecutor
        get() = serviceContainer.mainThreadExecutor

    val mediationConfig: MediationConfig
        get() = serviceContainer.mediationConfig

    val mediationManager: MediationManager
        get() = serviceContainer.mediationManager

    val placementsHandler: PlacementsHandler
        get() = serviceContainer.placementsHandler

    val screenUtils: ScreenUtils
        get() = serviceContainer.screenUtils

    val testSuiteLauncher: TestSuiteLauncher
        get() = serviceContainer.testSuiteLauncher

    val userSessionTracker: UserSessionTracker
        get() = serviceContainer.userSessionTracker

    val urlParametersProvider: UrlParametersProvider
        get() = serviceContainer.urlParametersProvider

    val bannerController: BannerController
        get() = serviceContainer.bannerController
}
