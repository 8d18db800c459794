/*
 * Turns activity lifecycle callbacks into a PauseSignal. Each activity pause schedules a delayed
 * pause on the main looper, and each resume cancels that pending pause and resumes the signal at
 * once.
 */
package mediation.adapters

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.fyber.fairbid.common.concurrency.PauseSignal
import com.fyber.fairbid.internal.Logger

/** Paused when no activity has been resumed for [delayMillis] after the last one paused, resumed with the next one. */
class ActivityLifecycleTracker(private val delayMillis: Int, private val name: String) : PauseSignal(), Application.ActivityLifecycleCallbacks {
    private val handler = Handler(Looper.getMainLooper())
    private val pauseLater = Runnable {
        Logger.debug("$name - paused")
        pause()
    }

    override fun onActivityResumed(activity: Activity) {
        // The pending runnable is removed first, so a switch where one activity pauses and the
        // next resumes within delayMillis never pauses the signal.
        handler.removeCallbacks(pauseLater)
        resume()
    }

    override fun onActivityPaused(activity: Activity) {
        handler.postDelayed(pauseLater, delayMillis.toLong())
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
