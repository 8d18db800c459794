package mediation.adapters

import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.adapter.AdapterPool
import java.util.concurrent.ScheduledThreadPoolExecutor

/** Reports the SDK's events to the backend. */
class AnalyticsReporter(
    val configRequestBuilder: RequestBuilders.ConfigRequestBuilder,
    val channelFactory: Channels.ChannelFactory,
    val executor: ScheduledThreadPoolExecutor,
    val clock: Utils.a_2,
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
    /** Reports a crash, with the configured adapters, straight to the backend. */
    fun reportUncaughtException(exception: Throwable, adapterPool: AdapterPool, handled: Boolean, extra: Any?) {
        val event = AnalyticsEvent(AnalyticsEventType.SDK_CRASH, clock.currentTimeMillis())
        event.params["exception"] = exception.javaClass.name
        event.params["message"] = exception.message
        event.params["stack_trace"] = exception.stackTraceToString()
        event.params["adapters"] = adapterPool.all.map { it.canonicalName }
        event.params["handled"] = handled
        extra?.let { event.params["extra"] = it.toString() }
        queue.sendEvent(event, EventCallbacks(event.eventType.id))
    }
}
