package mediation.adapters

import android.app.Activity
import android.app.Application

import com.fyber.fairbid.common.concurrency.PauseSignal
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.EventStream
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.sdk.placements.Placement

import java.util.Collections
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Restarts the auto-request lifecycle of ads on display
 * when it seems to be stopped.
 *
 * @property autoRequestController autorequest controller
 */
internal class AutoRequestRestarter(
        private val autoRequestController: AutoRequestController,
        scheduledExecutor: ScheduledThreadPoolExecutor
) : EventStream.EventListener<AdEvents.AdLifecycleEvent>,
        PauseSignal.Listener,
        ContextReference.ActivityListener {

    /**
     * String form of the previously reported activity, used to spot repeated reports of the same
     * one.
     */
    private var lastActivityName: String? = null

    private val restartExecutor: ScheduledExecutorService = scheduledExecutor

    /**
     * Written from restartExecutor callbacks and read from pause and activity callbacks, hence
     * synchronized.
     */
    private val adsOnDisplay: MutableList<AdEvents.ShowEvent> =
            Collections.synchronizedList(arrayListOf())

    /**
     * Set on an activity change and consumed once by the next pause signal.
     */
    private val restartPending = AtomicBoolean(false)

    private fun onAdDisplayedResult(
        showEvent: AdEvents.ShowEvent,
        displayEvent: AdDisplay,
        result: Boolean?,
        error: Throwable?
    ) {
        // Only a display that succeeded is tracked; false, null or an error leaves the list
        // unchanged.
        if (result == true) {
            adsOnDisplay.add(showEvent)
            
            SettableFuture.Listener<Boolean> { result, error ->
                onAdDisplayClosed(showEvent, result, error)
            }.let { displayEvent.closeListener.addListener(it, restartExecutor) }
        }
    }

    private fun onAdDisplayClosed(
        showEvent: AdEvents.ShowEvent,
        result: Boolean?,
        error: Throwable?
    ) {
        // Removed whatever the close result or error.
        adsOnDisplay.remove(showEvent)
    }

    /**
     * This method will start listening for events to decide if restart should be triggered
     *
     * @param application application
     * @param contextRef context reference that reports activity changes
     * @param adLifecycleEventStream ad lifecycle event stream
     */
    fun start(
        application: Application,
        contextRef: ContextReference,
        adLifecycleEventStream: StatsCollector
    ) {
        val activityLifecycleTracker =
                ActivityLifecycleTracker(500, "Autorequest restarter signal")

        application.registerActivityLifecycleCallbacks(activityLifecycleTracker)

        activityLifecycleTracker.listeners.add(this)
        // Events are delivered on restartExecutor, not the caller's thread.
        adLifecycleEventStream.eventStream.addListener(this, restartExecutor)
        contextRef.activityListeners.add(this)
    }

    /**
     * [EventStream.EventListener]'s method, starts tracking a displayed non-banner ad
     * when the autorequest controller accepts its placement
     */
    override fun onEvent(event: AdEvents.AdLifecycleEvent) {
        // event type 1 marks a show event
        if (event.eventType == AdEvents.SHOW && event.adType != Constants.AdType.BANNER) {
            event as AdEvents.ShowEvent

            val showResult = event.placementShow
            // Without a show result, the placement is looked up only once the config is loaded,
            // and DUMMY_PLACEMENT counts as unknown.
            val placement = if (showResult != null) {
                showResult.fillContext.placement
            } else {
                ServiceLocator.mediationConfig.takeIf { it.isLoaded }?.let {
                    ServiceLocator.placementsHandler.getPlacementForId(event.placementId)
                        .takeIf { placement -> placement !== Placement.DUMMY_PLACEMENT }
                }
            }

            // Ads with no known placement are never tracked.
            if (placement == null) return

            if (autoRequestController.shouldRestart(
                    placement.id, event.adType
                )
            ) {
                val displayEvent = event.adDisplay
                displayEvent?.adDisplayedListener?.addListener(
                    SettableFuture.Listener<Boolean> { result, error ->
                        onAdDisplayedResult(event, displayEvent, result, error)
                    },
                    restartExecutor
                )
            }
        }
    }

    /**
     * [PauseSignal.Listener]'s method. Closes the tracked ads on display when a restart is pending
     */
    override fun onResumed(pauseSignal: PauseSignal) {
        // compareAndSet makes each pending restart run once, however often the pause signal fires.
        if (restartPending.compareAndSet(true, false)) {
            // A copy taken under the list's lock: closing an ad drops it from adsOnDisplay meanwhile.
            synchronized(adsOnDisplay) { adsOnDisplay.toList() }.forEach {
                val displayEvent = it.adDisplay
                if (displayEvent != null) {
                    val mediationRequest = it.mediationRequest
                    String.format(
                        "Autorequest for placement - %s and ad type - %s seems to be stopped. Let's `reboot` it...",
                        mediationRequest.placementId,
                        mediationRequest.adType
                    ).apply { Logger.debug(this) }
                    // Completing the close future fires its listeners, including the one that
                    // drops this ad from adsOnDisplay.
                    displayEvent.closeListener.set(true)
                }
            }
        }
    }

    /**
     * [PauseSignal.Listener]'s method. Nothing to do here
     */
    override fun onPaused(pauseSignal: PauseSignal) {

    }

    /**
     * [ContextReference.ActivityListener]'s method. Marks a restart as pending when another activity
     * shows up that belongs to none of the networks of the ads on display
     */
    override fun onActivityChanged(contextReference: ContextReference, activity: Activity?) {
        if (activity == null) return

        // Swaps in the new name and keeps the previous one. Reports A then A: the second sees "A"
        // again.
        val previousActivityName = activity.toString().let { newName ->
            lastActivityName.also { lastActivityName = newName }
        }

        // True when the same activity is reported twice in a row; nothing becomes pending then.
        val isSameActivity = activity.toString() == previousActivityName

        val currentActivityName = activity.localClassName

        // Pending only if no ad on display lists this activity. With no ads on display, none() is
        // true, so any new activity marks a restart.
        restartPending.set(
            if (!isSameActivity) {
                synchronized(adsOnDisplay) { adsOnDisplay.toList() }.none {
                    it.placementShow?.fillContext?.networkResult?.networkAdapter?.activities
                        ?.contains(currentActivityName) == true
                }
            } else {
                false
            }
        )
    }
}
