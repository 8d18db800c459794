/*
 * Bridges one full-screen ad type to the mediation manager. request() starts a mediation request
 * and reports whether it filled, show() hands the display to the manager, and isAvailable and
 * impressionData read the placement's stored audit result. A listener added at construction
 * catches every ShowEvent of this ad type from the stats stream, whoever started the show, and
 * wires that show's display, click and close events to the abstract callbacks. Every callback runs
 * on uiThreadExecutor; subclasses supply the six callbacks.
 */
package mediation.adapters

import android.app.Activity
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.session.UserSessionTracker
import mediation.adapters.AdEvents.ShowEvent
import java.util.concurrent.ExecutionException
import java.util.concurrent.ScheduledExecutorService

/**
 * One full-screen ad type's side of the public API: requests and shows its placements through
 * mediation, and tells the subclass each request's outcome and each show's events, on the main thread.
 */
abstract class FullscreenCachedAd(
    val adType: Constants.AdType,
    val autoRequestController: AutoRequestController,
    val executorService: ScheduledExecutorService,
    val uiThreadExecutor: MainThreadExecutor,
    val fullscreenAdCloseTimestampTracker: CacheHelper,
    val userSessionTracker: UserSessionTracker
) {
    /**
     * A getter, so ServiceLocator is read on every access rather than once at construction.
     */
    private val manager get() = ServiceLocator.mediationManager

    init {
        // Every show of the ad type, whoever asked for it, is heard here as it starts, so that no
        // event of its display is missed.
        manager.statsCollector.eventStream.addListener({ event ->
            if (event is ShowEvent && event.adType == adType) onAdShowLifecycleEvent(event)
        }, Runnable::run)
    }

    /** Requests the placement; a request made while the test suite is open is a test-suite request. */
    fun request(placementId: Int) {
        val mediationRequest = MediationRequest(adType, placementId)
        // The flag is read once here, so opening or closing the test suite later does not change
        // this request.
        mediationRequest.isTestSuiteRequest = ServiceLocator.testSuiteLauncher.testSuiteOpenedState
        // Queued on the UI executor before the request is even issued.
        uiThreadExecutor.execute { onRequestStart(placementId) }
        // A request that failed (null fill) and a fill with no successful network result both
        // report unavailable.
        manager.request(mediationRequest).addListener({ fill, _ ->
            onAvailabilityChanged(placementId, fill?.hasSuccessfulNetworkResult() == true)
        }, uiThreadExecutor)
    }

    /** Shows the placement's fill on the activity; the future gives the show's display. */
    fun show(placementId: Int, activity: Activity?): SettableFuture<AdDisplay> {
        // A null activity leaves whatever activity the context reference already holds.
        activity?.let { ServiceLocator.contextReference.setActivity(it) }
        return manager.show(placementId, adType, null)
    }

    /** Whether the placement's latest request has a fill to show. */
    fun isAvailable(placementId: Int): Boolean {
        // Never blocks: a missing or still-pending audit future counts as unavailable.
        val fill = manager.placementsHandler.getAuditResultFuture(placementId, adType)?.takeIf { it.isDone } ?: return false
        return try {
            fill.get().hasSuccessfulNetworkResult()
        } catch (e: ExecutionException) {
            // A request that ended in an exception has no fill to show.
            false
        }
    }

    /** The impression data of the placement's fill, once its request is done; null without a fill. */
    fun impressionData(placementId: Int): ImpressionData? {
        // Unlike isAvailable, get() waits for a pending request to finish on the caller's thread.
        val fill = manager.placementsHandler.getAuditResultFuture(placementId, adType)?.get()
        return fill?.takeIf { it.hasSuccessfulNetworkResult() }?.networkResult?.let(::impressionDataOf)
    }

    /**
     * A missing pricing value is reported as a payout of 0.0.
     */
    private fun impressionDataOf(result: NetworkResult): ImpressionData =
        ImpressionDataInternal.create(result, result.pricingValue ?: 0.0, userSessionTracker)

    /**
     * Follows one show: its first display event is the show or its failure (the impression data of
     * the winner when it was shown), then each click, and the close.
     */
    open fun onAdShowLifecycleEvent(adShowLifecycleEvent: ShowEvent) {
        val placementId = adShowLifecycleEvent.placementId
        // A lambda, so the session's impression count is read when a failure is reported, not when
        // the show starts.
        val unavailable = { ImpressionDataUnavailable(adType.placementType, userSessionTracker.currentSession.impressionsFor(adType), null, "0") }
        val display = adShowLifecycleEvent.adDisplay
        // A show event without a display is reported as a failed show at once, and no click or
        // close is followed for it.
        if (display == null) {
            uiThreadExecutor.execute { onShowFailure(placementId, unavailable()) }
            return
        }
        // Taken from the show's fill; when it is null, even a successful show reports unavailable
        // impression data.
        val networkResult = adShowLifecycleEvent.placementShow?.fillContext?.networkResult
        // Only the first display event decides: a success reports onShow, and any other result,
        // null included, reports onShowFailure.
        display.displayEventStream.firstEventFuture.addListener({ result, _ ->
            if (result?.isSuccess == true) {
                onShow(placementId, networkResult?.let(::impressionDataOf) ?: unavailable())
            } else {
                onShowFailure(placementId, unavailable())
            }
        }, uiThreadExecutor)
        // Every click event reports onClick, so two taps give two callbacks.
        display.clickEventStream.addListener({ onClick(placementId) }, uiThreadExecutor)
        // Only a close completed with true reports onHide; false or null is ignored.
        display.closeListener.addListener({ closed, _ -> if (closed == true) onHide(placementId) }, uiThreadExecutor)
    }

    /**
     * Called on the UI thread once per request, after the mediation future completes.
     */
    abstract fun onAvailabilityChanged(placementId: Int, available: Boolean)

    abstract fun onShowFailure(placementId: Int, impressionData: ImpressionData)

    abstract fun onShow(placementId: Int, impressionData: ImpressionData)

    abstract fun onClick(placementId: Int)

    abstract fun onHide(placementId: Int)

    abstract fun onRequestStart(placementId: Int)
}
