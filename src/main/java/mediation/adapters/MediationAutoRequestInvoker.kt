/*
 * Starts an auction for one placement and, outside test-suite requests, keeps an auto-request
 * callback in place for it. When the controller reports auto-request enabled for the placement and
 * ad type, it reuses the placement's SendCallback and restarts it if stopped. If none exists, it
 * builds a new callback around a fresh AutoRequestRunnable with the manager's backoff intervals.
 * The chosen callback is stored back under the placement index.
 */
package mediation.adapters

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.MediationManager
import com.fyber.fairbid.mediation.request.MediationRequest
import java.util.concurrent.TimeUnit

class MediationAutoRequestInvoker(
    val mediationRequest: MediationRequest,
    val mediationManager: MediationManager,
    val adType: Constants.AdType,
    val placementIndex: Int,
    val fetchResultFuture: SettableFuture<PlacementFillContext>,
) : () -> Unit {

    override fun invoke() {
        if (!mediationRequest.isTestSuiteRequest) {
            // BackoffConfig reads each interval in seconds, so a value of 30 means a 30-second
            // step.
            val backoffIntervals: LongArray = MediationManager.getAutoRequestBackoff(mediationManager, adType)
            val autoRequestRunnable = AutoRequestRunnable(
                adType,
                placementIndex,
                mediationRequest,
                mediationManager,
                MediationManager.getAutoRequestController(mediationManager).pauseSignal,
                MediationManager.getExecutor(mediationManager),
            )
            val autoRequestController = MediationManager.getAutoRequestController(mediationManager)

            autoRequestController.isAutoRequestEnabled(placementIndex, adType)
                .takeIf {
                    it
                }?.let {
                    val callback: SendCallback = autoRequestController.sendCallbacks[placementIndex]
                        ?.apply {
                            if (isStopped) {
                                // A stopped callback is revived in place, and its backoff is reset
                                // along with the flag.
                                isStopped = false
                                backoff.reset()
                            }
                        } ?: SendCallback(
                        runnable = autoRequestRunnable,
                        backoffConfig = SendCallback.BackoffConfig(
                            backoffIntervals,
                            TimeUnit.SECONDS
                        ),
                        recurringTaskSender = autoRequestController.executor
                    )

                    autoRequestController.sendCallbacks[placementIndex] = callback
                }

        }

        // The auction always runs, whether or not auto-request is enabled. Its result is piped
        // into fetchResultFuture on the executor from MediationManager.getExecutor.
        mediationManager.prepareRequest(
            mediationRequest,
            MediationManager.getRequestStartedCallback(mediationManager)
        ).let { auctionRequest ->
            mediationManager.runRequest(
                MediationManager.getPlacementsHandler(mediationManager),
                placementIndex,
                adType,
                auctionRequest
            ).forwardTo(fetchResultFuture, MediationManager.getExecutor(mediationManager))
        }
    }
}
