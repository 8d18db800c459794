package mediation.adapters

import java.util.concurrent.ScheduledThreadPoolExecutor

/** The app-level configuration. */
class AppConfigStore(val statsCollector: StatsCollector, val analyticsReporter: AnalyticsReporter, val executor: ScheduledThreadPoolExecutor, val mainThreadExecutor: MainThreadExecutor, val screenUtils: ScreenUtils)
