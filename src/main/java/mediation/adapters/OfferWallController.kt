/*
 * Holds one shared offer-wall state. start records the activity, app id and listener. show
 * launches OfferWallActivity with the app, user and placement ids, or reports NOT_STARTED if start
 * was never given an activity and app id. A close watcher is bound to the context reference before
 * the launch and unbound if the launch throws.
 */
package mediation.adapters

import android.app.Activity
import android.content.Intent
import com.fyber.ads.ofw.OfferWallActivity
import com.fyber.fairbid.ads.OfferWall
import com.fyber.fairbid.ads.offerwall.OfferWallError
import com.fyber.fairbid.ads.offerwall.OfferWallListener
import com.fyber.fairbid.ads.offerwall.VirtualCurrencyListener
import com.fyber.fairbid.internal.ContextReference
import java.util.concurrent.atomic.AtomicReference

class OfferWallController {
  private val contextReference: ContextReference by lazy { ContextReference() }
  private val offerWallListener = AtomicReference<OfferWallListener?>()
  private val virtualCurrencyListener = AtomicReference<VirtualCurrencyListener?>()

  private val offerWallDelegate by lazy {
    OfferWallListenerHolder(offerWallListener)
  }

  @Volatile
  private var appId: String? = null

  fun start(activity: Activity, appId: String, listener: OfferWallListener?) {
    contextReference.setActivity(activity)
    this.appId = appId
    offerWallListener.set(listener)
  }

  /** Opens the offer-wall screen from the started activity; the watcher reports its close. */
  fun show(placementId: String?) {
    // Read through the delegate, which wraps the same reference that start sets.
    val listener = offerWallDelegate.listenerRef.get()
    val activity = contextReference.foregroundActivity
    if (appId == null || activity == null) {
      listener?.onShowError(placementId, OfferWallError.NOT_STARTED)
      return
    }
    val watcher = OfferWallCloseWatcher(placementId, offerWallDelegate, contextReference)
    // The watcher is bound before startActivity so it is already in place when the new screen
    // opens.
    contextReference.bind(watcher)
    try {
      activity.startActivity(Intent(activity, OfferWallActivity::class.java)
        .putExtra(OfferWallActivity.EXTRA_APP_ID, appId)
        .putExtra(OfferWallActivity.EXTRA_USER_ID, OfferWall.userId)
        .putExtra(OfferWallActivity.EXTRA_PLACEMENT_ID, placementId))
    } catch (e: RuntimeException) {
      // Unbinding here means no close is reported for a screen that never opened.
      contextReference.unbind(watcher)
      listener?.onShowError(placementId, OfferWallError.SHOW_FAILED)
      return
    }
    // onShow fires once the launch has been requested, not when the screen actually appears.
    listener?.onShow(placementId)
  }

  companion object {
    val instance: OfferWallController by lazy {
      OfferWallController()
    }
  }

}
