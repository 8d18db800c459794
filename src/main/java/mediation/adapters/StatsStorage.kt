package mediation.adapters

import android.content.Context
import java.util.concurrent.ScheduledThreadPoolExecutor

/** Keeps the SDK's statistics. */
class StatsStorage(val context: Context?, val executor: ScheduledThreadPoolExecutor)
