package mediation.adapters

import com.fyber.fairbid.internal.Utils
import java.util.concurrent.ScheduledThreadPoolExecutor

/** Runs the SDK's background tasks. */
class TaskRunner(val executor: ScheduledThreadPoolExecutor, val clock: Utils.Clock)
