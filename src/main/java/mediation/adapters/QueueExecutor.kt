package mediation.adapters

import java.util.concurrent.ScheduledThreadPoolExecutor

/** The executor that event requests run on. */
class QueueExecutor(val executorService: ScheduledThreadPoolExecutor)
