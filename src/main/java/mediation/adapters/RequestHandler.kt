package mediation.adapters

import com.fyber.fairbid.internal.Utils
import java.util.concurrent.ScheduledThreadPoolExecutor

/** Runs the SDK's requests. */
class RequestHandler(val analyticsReporter: AnalyticsReporter, val executor: ScheduledThreadPoolExecutor, val clock: Utils.Clock)
