package mediation.adapters

/** Schedules SDK work on the main thread. */
class Scheduler(val mainThreadExecutor: MainThreadExecutor, val analyticsReporter: AnalyticsReporter)
