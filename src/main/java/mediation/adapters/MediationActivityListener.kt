/*
 * Waits for a non-null activity, then unregisters itself from the manager's context reference and
 * starts mediation.
 */
package mediation.adapters

import android.app.Activity
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.mediation.MediationManager
import com.fyber.fairbid.mediation.request.MediationRequest

class MediationActivityListener(
  private val manager: MediationManager,
  private val request: MediationRequest
) : ContextReference.ActivityListener {

  override fun onActivityChanged(contextReference: ContextReference, activity: Activity?) {
    // A null activity is ignored and the listener stays registered.
    activity?.let {
      manager.contextReference.activityListeners.remove(this)
      manager.mediationStarter()
    }
  }
}
