/*
 * A no-argument callback that starts mediation on the manager, passing true.
 */
package mediation.adapters

import com.fyber.fairbid.mediation.MediationManager

class MediationStarter(val mediationManager: MediationManager) : () -> Unit {
    override fun invoke() {
        mediationManager.startMediation(true)
    }
}
