/*
 * Lifecycle callback that, when a resumed activity's canonical class name is listed and the
 * predicate accepts it, runs onMatched and then unbinds itself through the context reference.
 */
package mediation.adapters

import android.app.Activity

import com.fyber.fairbid.internal.ContextReference

class ActivityCheck(
    private val activityNames: List<String>,
    private val contextReference: ContextReference,
    private val onMatched: (Activity) -> Unit,
    private val matchPredicate: (Activity) -> Boolean
) : EmptyActivityLifecycleCallbacks() {
    override fun onActivityResumed(activity: Activity) {
        // Anonymous and local classes have no canonical name, so they never match.
        activity.javaClass.canonicalName?.let { name ->
            if (name in activityNames && matchPredicate(activity)) {
                onMatched.invoke(activity)
                contextReference.unbind(this)
            }
        }
    }
}
