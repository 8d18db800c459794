/*
 * Counts resumed activities through lifecycle callbacks and drives the inherited pause signal. Any
 * resume resumes it, and a pause that brings the count to zero or below pauses it.
 */
package mediation.adapters

import android.app.Activity
import android.app.Application
import com.fyber.fairbid.common.concurrency.PauseSignal

/** Paused while the app has no started activity, that is while it is in the background. */
class AppPauseSignal : PauseSignal() {
    private var started = 0
    private var watched = false

    /** Watches the application's activities; only the first call registers. */
    @Synchronized
    fun watch(application: Application?) {
        // A null application returns without setting watched, so a later call with a real one
        // still registers.
        if (application == null || watched) return
        watched = true
        application.registerActivityLifecycleCallbacks(object : EmptyActivityLifecycleCallbacks() {
            override fun onActivityResumed(activity: Activity) {
                started++
                resume()
            }

            override fun onActivityPaused(activity: Activity) {
                // Switching activities pauses briefly, because the old activity's pause reaches
                // zero before the new one's resume.
                started--
                if (started <= 0) pause()
            }
        })
    }
}
