/*
 * Provides a base Application.ActivityLifecycleCallbacks in which every callback does nothing, so
 * subclasses override only what they need. Only the paused, resumed and destroyed callbacks can be
 * overridden, because created, started, stopped and save-state are final.
 */
package mediation.adapters

import android.app.Activity
import android.app.Application
import android.os.Bundle

open class EmptyActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityPaused(activity: Activity) {
        //Ignore
    }

    final override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
       // Ignore
    }

    override fun onActivityDestroyed(activity: Activity) {
        //Ignore
    }

    final override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
       // Ignore
    }

    final override fun onActivityStarted(activity: Activity) {
       // Ignore
    }

    final override fun onActivityStopped(activity: Activity) {
       // Ignore
    }

    override fun onActivityResumed(activity: Activity) {
        //Ignore
    }
}
