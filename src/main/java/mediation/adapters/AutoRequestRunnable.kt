/*
 * Sends the held mediation request again as an auto-request, through the pause-aware wrapper, to
 * the mediation manager.
 */
package mediation.adapters

import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.MediationManager
import com.fyber.fairbid.mediation.request.MediationRequest
import java.util.concurrent.ExecutorService

/** Requests the placement's next ad by itself, as an auto-request; while the app is paused it waits for the resume. */
class AutoRequestRunnable(
    private val adType: Constants.AdType,
    private val placementId: Int,
    private val mediationRequest: MediationRequest,
    private val mediationManager: MediationManager,
    private val pauseSignal: AppPauseSignal,
    private val executor: ExecutorService
) : Runnable {
    override fun run() {
        // Builds a fresh request on each run and flags only that one, so this code never sets the
        // held request's flag and the runnable can run again.
        val request = MediationRequest(mediationRequest).apply { isAutoRequest = true }
        PauseAwareTask(Runnable {
            Logger.debug("AutoRequestRunnable - auto-requesting placement $placementId ($adType)")
            mediationManager.request(request)
        }, pauseSignal, executor).run()
    }
}
