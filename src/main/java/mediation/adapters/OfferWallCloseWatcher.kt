/*
 * Watches activity lifecycles until the offer wall activity is destroyed, then completes
 * closeFuture and unbinds itself from contextReference. A listener on closeFuture then reports the
 * placement's closing to the offer-wall listener on the main-thread executor.
 */
package mediation.adapters

import android.app.Activity
import com.fyber.ads.ofw.OfferWallActivity
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.internal.ContextReference

class OfferWallCloseWatcher(val placementId: String?,
                            val ofwCallbackDispatcher: OfferWallListenerHolder,
                            val contextReference: ContextReference) : EmptyActivityLifecycleCallbacks() {

    val closeFuture: SettableFuture<Boolean> = SettableFuture.create()

    init {
        closeFuture.addListener({ _, _ -> notifyClosed(placementId) }, ServiceLocator.mainThreadExecutor)
    }

    private fun notifyClosed(placementId: String?) {
        // If the holder no longer has a listener, the close is silently dropped.
        ofwCallbackDispatcher.listenerRef.get()?.onClose(placementId)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Canonical names are compared, so only an activity of exactly OfferWallActivity's class
        // triggers the close; other activities are ignored.
        if (activity.javaClass.canonicalName == OfferWallActivity::class.java.canonicalName) {
            closeFuture.set(true)
            contextReference.unbind(this)
        }
    }
}
