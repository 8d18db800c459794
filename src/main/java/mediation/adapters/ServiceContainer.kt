/*
 * Wires the SDK's services together as one object graph that is built on demand. Each lazy
 * property constructs its service the first time it is read and pulls in whatever other properties
 * it needs, so declaration order does not matter. Reading a service such as mediationManager
 * transitively builds a large part of the graph. Kotlin's default lazy is synchronized, so each
 * service is created once even under concurrent first access. The shared instance in the companion
 * makes the container a process-wide singleton.
 */
package mediation.adapters

import com.fyber.fairbid.common.concurrency.ExecutorPool
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.http.requests.UrlParametersProvider
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.FairBidState
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.LocationProvider
import com.fyber.fairbid.mediation.MediationManager
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.sdk.mediation.data.AdapterStatusRepository
import com.fyber.fairbid.sdk.placements.PlacementsHandler
import com.fyber.fairbid.sdk.session.UserSessionManager
import com.fyber.fairbid.sdk.session.UserSessionStorage
import com.fyber.fairbid.sdk.session.UserSessionTracker
import java.util.concurrent.ScheduledThreadPoolExecutor

class ServiceContainer {

    val contextReference: ContextReference by lazy {
        ContextReference()
    }

    val sdkLifecycle: SdkLifecycle by lazy {
        SdkLifecycle()
    }

    /**
     * Reads osRequirement and utils, which are declared further down. This works because both are
     * lazy and are resolved on first access.
     */
    val fairBidState: FairBidState by lazy {
        FairBidState(osRequirement, utils)
    }

    val fairBidStateHolder: FairBidStateHolder by lazy{
        FairBidStateHolder(fairBidState)
    }

    val connectivityMonitor: ConnectivityMonitor by lazy{
        // getApplicationContext() is called at build time, so AppContextHolder keeps whatever
        // context contextReference returns at that moment.
        ConnectivityMonitor(contextReference, fairBidStateHolder, AppContextHolder(contextReference.getApplicationContext()))
    }

    val osRequirement: OsRequirement by lazy {
        OsRequirement(Constants.MINIMUM_SUPPORTED_SDK_VERSION)
    }

    val screenUtils: ScreenUtils by lazy  {
        return@lazy ScreenUtils(contextReference.applicationContext)
    }

    val adInfo: AdInfo by lazy{
        AdInfo(contextReference.applicationContext)

    }

    val utils: Utils by lazy {
        Utils()
    }


    val mediationManager: MediationManager by lazy {
        // Takes sixteen collaborators. Building it forces creation of the analytics, config,
        // adapter, session and placement services.
        MediationManager(executorService, contextReference, statsCollector, clock, analyticsReporter, configManager,
            scheduler, fairBidState, appConfigStore, adapterPool, mediationConfig, userSessionTracker, appMetadataProvider, fileCache, placementsHandler, taskRunner)
    }


    val executorService: ScheduledThreadPoolExecutor by lazy {
        // The pool is obtained from ExecutorPool rather than constructed here, and it is passed to
        // many services below.
        ExecutorPool.getInstance()
    }

    val mainThreadExecutor: MainThreadExecutor by lazy{
        MainThreadExecutor.create()
    }

    val contextAndExecutor: PauseAwareTask.ContextAndExecutor by lazy{
        PauseAwareTask.ContextAndExecutor(contextReference, executorService)
    }

    val clock: Utils.Clock by lazy {
        Utils.Clock()
    }

    val fetchResultFactory: FetchResult.Factory by lazy{
        FetchResult.Factory(clock)
    }

    val scheduler: Scheduler by lazy{
        Scheduler(mainThreadExecutor, analyticsReporter)
    }

    val requestHandler: RequestHandler by lazy{
        // Unlike the other services, this one takes its executor and clock from ServiceLocator
        // rather than from this container's executorService and clock.
        RequestHandler(analyticsReporter, ServiceLocator.backgroundExecutor, ServiceLocator.clock)
    }


    val storage: Storage by lazy{
        Storage(contextReference.applicationContext, clock)
    }

    val appMetadataProvider: AppMetadataProvider by lazy{
        AppMetadataProvider(contextReference.applicationContext)
    }

    val analyticsReporter: AnalyticsReporter by lazy{
        // One queue and one queuing sender are shared by all event consumers.
        val queueHolder = EventSender(QueueExecutor(executorService))
        val queuingEventSender = QueuingEventSender(queueHolder, executorService, contextAndExecutor)
        // Building the reporter reaches storageRepository, userSessionManager,
        // connectivityMonitor, eventSender, cacheHelper and configManager, so the first use of
        // analytics constructs much of the graph. The same queuing sender goes to both the wrapper
        // and the router, so both feed one queue.
        AnalyticsReporter(RequestBuilders.ConfigRequestBuilder(contextReference.applicationContext,
            storageRepository,
            clock,
            storage.data,
            userSessionManager), Channels.ChannelFactory(appMetadataProvider),
            executorService, clock, screenUtils,
            queueHolder,
            EventSenderWrapper(queuingEventSender, EventSerializer()),
            EventRouter(storageRepository, queuingEventSender, eventSender),
            EventFactory(contextReference.applicationContext, connectivityMonitor, screenUtils, storage, utils, fairBidStateHolder),
            contextAndExecutor, storage, StatsStorage(contextReference.applicationContext, executorService), eventSender, cacheHelper, configManager, storageRepository, fairBidStateHolder)
    }

    val configManager: ConfigManager by lazy{
        // Reads the state out of fairBidStateHolder at build time instead of keeping the holder
        // itself.
        ConfigManager(fairBidStateHolder.state, executorService)
    }

    val storageRepository: StorageRepository by lazy{
        StorageRepository(storage)
    }

    val urlParametersProvider: UrlParametersProvider by lazy{
        UrlParametersProvider(fairBidStateHolder, utils, storageRepository, screenUtils, connectivityMonitor, appMetadataProvider, storage)
    }

    val advertisingIdHolder: AdvertisingId by lazy{
        // Falls back to "0" when no application context is available.
        val advertisingId = if (contextReference.applicationContext != null) AdvertisingIdReader.read(contextReference.applicationContext) else "0"
        AdvertisingId(advertisingId)
    }

    val eventSender: BlockingEventSender by lazy{
        // The advertising id is read once, when advertisingIdHolder is first built, and that
        // holder is then reused by the event sender and the test suite launcher.
        val ref = AdvertisingIdSource(contextReference.applicationContext, advertisingIdHolder)
        BlockingEventSender(ref, clock)
    }

    val testSuiteLauncher: TestSuiteLauncher by lazy{
        TestSuiteLauncher(advertisingIdHolder)
    }

    val cacheHelper: CacheHelper by lazy{
        CacheHelper(clock)
    }

    val userSessionManager: UserSessionManager by lazy{
        UserSessionManager(UserSessionStorage(UserSessionStorage.sharedPrefs(contextReference.applicationContext)), clock)
    }

    val userSessionTracker: UserSessionTracker by lazy{
        // The tracker is handed the manager's own storage instead of a second UserSessionStorage.
        UserSessionTracker(executorService, clock, userSessionManager, userSessionManager.getStorage())
    }

    val adapterPool: AdapterPool by lazy{
        AdapterPool(contextReference,
            executorService,
            mainThreadExecutor, LocationProvider(),
            clock, fetchResultFactory,
            screenUtils, scheduler, requestHandler, utils, adInfo, mediationConfig, fairBidStateHolder)
    }

    val mediationConfig: MediationConfig by lazy{
        MediationConfig()
    }

    /**
     * Unlike the other properties, this one is created during construction. Lazy services that
     * read it, such as mediationManager and appConfigStore, find it ready.
     */
    val statsCollector: StatsCollector = StatsCollector()

    val appConfigStore: AppConfigStore by lazy{
        AppConfigStore(statsCollector, analyticsReporter, executorService, mainThreadExecutor, screenUtils)
    }

    val fileCache: FileCache by lazy{
        FileCache(contextReference.applicationContext)
    }

    val placementsHandler: PlacementsHandler by lazy{
        // placementsHandler and placementsHandlerDeps receive overlapping collaborators. Because
        // each lazy property yields a single instance, both see the same objects.
        PlacementsHandler(mediationConfig, adapterPool, fileCache, executorService, analyticsReporter,
            clock, cacheHelper, connectivityMonitor, storage, appMetadataProvider, screenUtils,  fetchResultFactory, placementsHandlerDeps)
    }

    val placementsHandlerDeps: PlacementsDeps by lazy{
        PlacementsDeps(mediationConfig, adapterPool, executorService, analyticsReporter,
            clock, connectivityMonitor, storage, appMetadataProvider, screenUtils,  fetchResultFactory, taskRunner)
    }

    val taskRunner: TaskRunner by lazy{
        TaskRunner(executorService, clock)
    }

    val adapterStatusRepository: AdapterStatusRepository by lazy{
        AdapterStatusRepository()
    }

    val bannerController: BannerController by lazy {
        BannerController(statsCollector, analyticsReporter, executorService, mainThreadExecutor, screenUtils)
    }

    companion object {
        /**
         * Being lazy, the container and all of its lazy services stay unbuilt until instance is
         * first read.
         */
        val instance by lazy{
            ServiceContainer()
        }
    }
}
