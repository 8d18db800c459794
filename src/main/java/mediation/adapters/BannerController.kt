/*
 * Keeps one banner view per placement id and records which slot each one fills, keyed by a
 * container's hashCode() or by a position. show(...) uses that slot map to choose one of three
 * outcomes: create a new view, move the existing view with swapViews(...), or refuse because
 * another placement holds the slot. hide(...) and destroy(...) free a slot only when the calling
 * placement holds it. They also send analytics events and put the view change on the main thread
 * once loadedFuture completes. A listener registered at construction stores displayed banner show
 * events, and swapViews(...) later sends them again as a ShowResultEvent.
 */
package mediation.adapters

import android.app.Activity
import android.view.View
import com.fyber.PluginInfo
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.internal.BannerView
import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.request.MediationRequest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * Shared by every banner placement. The maps below are concurrent, and destroy(...) is
 * synchronized, because calls can come from the caller's thread, executorService and the main
 * thread.
 */
class BannerController(
    private val lifecycleEvents: StatsCollector,
    private val analyticsReporter: AnalyticsReporter,
    private val executorService: ScheduledThreadPoolExecutor,
    private val mainThreadExecutor: MainThreadExecutor,
    private val screenUtils: ScreenUtils,
) {

    init {
        registerListener()
    }

    /**
     * Holds at most one view per placement id. A new view or a swapped view replaces the entry,
     * and destroy(...) removes it.
     */
    private val bannerViews = ConcurrentHashMap<Int, BannerView>()
    /**
     * Holds the latest SHOW event per placement whose ad reported itself displayed. swapViews(...)
     * reads it, and nothing here removes it.
     */
    private val showEvents = ConcurrentHashMap<Int, AdEvents.ShowEvent>()
    /**
     * Maps a slot key (container hashCode() or position) to the placement id showing there.
     * Entries are removed on hide, destroy and swap so the slot can be reused, and only by the
     * placement that holds them, so a banner that another one replaced there never frees its slot.
     */
    private val placementIdByPosition = ConcurrentHashMap<Int, Int>()

    private fun registerListener() {
        // The listener runs on executorService, so onLifecycleEvent and waitForDisplay never run
        // on the main thread by this path.
        lifecycleEvents.eventStream.addListener(this::onLifecycleEvent, executorService)
    }

    private fun onLifecycleEvent(adLifecycleEvent: AdEvents.AdLifecycleEvent) {
        // Only SHOW events are handled, and every other event type is ignored.
        when (adLifecycleEvent.eventType) {
            // show event
            AdEvents.SHOW -> (adLifecycleEvent as AdEvents.ShowEvent)
                .takeIf {
                    // Drops events for other ad types and events flagged skipTracking, so neither
                    // is stored in showEvents.
                    it.adType == Constants.AdType.BANNER && !it.skipTracking
                }
                ?.let {
                    waitForDisplay(it, adLifecycleEvent)
                }
        }
    }

    private fun waitForDisplay(
        adShowLifecycleEvent: AdEvents.ShowEvent,
        adLifecycleEvent: AdEvents.ShowEvent
    ) {
        // Nothing is recorded when adDisplay or its listener is null, or when the result is false
        // or null. A later displayed show for the same placement overwrites the stored event.
        adShowLifecycleEvent.adDisplay?.adDisplayedListener?.addListener({ result: Boolean?, _ ->
            if (result == true) {
                showEvents[adShowLifecycleEvent.placementId] = adLifecycleEvent
            }
        }, executorService)
    }

    fun show(
        activity: Activity,
        mediationRequest: MediationRequest
    ) {
        val placementId = mediationRequest.placementId

        val bannerView: BannerView? = bannerViews[placementId]

        // Without options, a default instance is created and stored on the request, so later reads
        // of the request's options return this same instance.
        val internalBannerOptions = mediationRequest.internalBannerOptions ?: InternalBannerOptions().also {
            mediationRequest.internalBannerOptions = it
        }

        // A view of this placement that is awaiting destroy or not visible makes the slot count as
        // free, unless another placement holds it. Otherwise an explicit container is checked
        // before the position.
        val (isPositionOccupied, currentPlacementId) = when {
            // the banner view of the requested placement id is being destroyed or is not visible
            bannerView != null && (bannerView.waitingDestroy.get() || bannerView.visibility != View.VISIBLE) &&
                placementIdByPosition[internalBannerOptions.container?.hashCode() ?: internalBannerOptions.position]
                    .let { it == null || it == placementId } -> {
                // Example: placement 5 is hidden at a position, and that position maps to 5 or to
                // nothing, so the slot counts as free. If it maps to placement 7, this branch is
                // skipped and the checks below report 7 as the holder.
                false to null
            }
            // the position is set as a view group
            internalBannerOptions.container != null -> {
                if (placementIdByPosition.containsKey(internalBannerOptions.container.hashCode())) {
                    // The holder's id is returned only to name it in the error event or log
                    // message.
                    true to placementIdByPosition[internalBannerOptions.container.hashCode()]!!
                } else {
                    false to null
                }
            }
            // the position is set as an adview position
            placementIdByPosition.containsKey(internalBannerOptions.position) -> {
                // A position key is checked only when no container is set, so a container slot and
                // a position slot never collide in this decision.
                true to placementIdByPosition[internalBannerOptions.position]!!
            }
            else -> {
                false to null
            }
        }

        // A new view is needed when none exists or when the current one is already marked for
        // destroy.
        if (bannerView == null || bannerView.waitingDestroy.get()) {
            if (isPositionOccupied) {
                // On refusal, no view is created. The caller receives a failed ShowEvent with
                // RequestFailure.CANCELED instead.
                lifecycleEvents.eventStream.sendEvent(AdEvents.ShowEvent(
                    placementId,
                    DisplayResult(
                        DisplayResult.Error(
                            DisplayResult.ErrorType.INTERNAL_ERROR,
                            "There's already a banner (placement id - $currentPlacementId) at this location. Please destroy it first.",
                            RequestFailure.CANCELED
                        )
                    ),
                    Constants.AdType.BANNER
                ))
            } else {
                Logger.debug("BannerController - Creating a new banner ad")

                BannerView(
                    activity,
                    placementId,
                    mediationRequest,
                    this,
                    executorService,
                    mainThreadExecutor,
                    ServiceLocator.mediationManager
                ).also {
                    // Both maps are filled before show(...) runs, so a concurrent show for the same
                    // slot sees it as taken.
                    bannerViews[placementId] = it
                    // Fills the slot under the same key the occupancy checks read: the container's
                    // hashCode() when a container is set, or the position otherwise.
                    if (it.internalBannerOptions.container != null) {
                        placementIdByPosition[it.internalBannerOptions.container.hashCode()] = placementId
                    } else {
                        placementIdByPosition[it.internalBannerOptions.position] = placementId
                    }
                    // The popup container is chosen in this order: a ViewGroupPopupContainer for
                    // an explicit container, a UnityPopupContainer under the "unity3d" plugin,
                    // otherwise a BannerPopupContainer.
                    it.show(
                        activity,
                        it.internalBannerOptions.container?.let { container ->
                            ViewGroupPopupContainer(container)
                        } ?: when (PluginInfo.getPluginName()) {
                            "unity3d" -> {
                                UnityPopupContainer(
                                    it.internalBannerOptions, screenUtils, this
                                )
                            }
                            else -> {
                                BannerPopupContainer(it.internalBannerOptions)
                            }
                        }
                    )
                }
            }
        } else {
            // This branch reuses a live view. It moves the view when only the placement changed,
            // and it rebuilds the view when any other option differs.
            val currentOptions = bannerView.internalBannerOptions
            // Only the position or the container differs, so the existing view can be moved
            if (currentOptions.equalsExceptPositionOrContainer(internalBannerOptions)) {
                // If the target slot is taken, only a debug line is logged. No event is sent, and
                // the view stays where it is.
                if (isPositionOccupied) {
                    Logger.debug("BannerController - can't swap views now, banner (placement id - $currentPlacementId) " +
                            "is currently using it")
                } else if (bannerView.loadedFuture.isDone) {
                    // The view is moved only after its load has finished, and a pending load just
                    // logs a warning.
                    swapViews(bannerView, placementId, internalBannerOptions, mediationRequest)
                } else {
                    Logger.warn("BannerController - can't swap views now, banner (placement id - $currentPlacementId) " +
                            "is not yet loaded")
                }
            } else {
                // The old view is destroyed first, which removes its map entry and frees its slot
                // if it holds it. The new view then takes over the placement id.
                destroy(placementId)
                Logger.debug("BannerController - Creating a new banner ad")

                BannerView(
                    activity,
                    placementId,
                    mediationRequest,
                    this,
                    executorService,
                    mainThreadExecutor,
                    ServiceLocator.mediationManager
                ).also {
                    bannerViews[placementId] = it
                    if (it.internalBannerOptions.container != null) {
                        placementIdByPosition[it.internalBannerOptions.container.hashCode()] = placementId
                    } else {
                        placementIdByPosition[it.internalBannerOptions.position] = placementId
                    }
                    it.show(
                        activity,
                        it.internalBannerOptions.container?.let { container ->
                            ViewGroupPopupContainer(container)
                        } ?: when (PluginInfo.getPluginName()) {
                            "unity3d" -> {
                                UnityPopupContainer(
                                    it.internalBannerOptions, screenUtils, this
                                )
                            }
                            else -> {
                                BannerPopupContainer(it.internalBannerOptions)
                            }
                        }
                    )
                }
            }
        }
    }

    /**
     * Moves an already loaded view to new options. Slot keys are updated only when moveTo(...)
     * succeeds. A hidden view is made visible again. A ShowResultEvent is always sent with the
     * stored show event, which is null if no displayed show was recorded.
     */
    fun swapViews(bannerView: BannerView, placementId: Int, updatedOptions: InternalBannerOptions, request: MediationRequest) {
        Logger.debug("BannerController - swapping views")
        // The options are read before the move, because moveTo(...) may replace them and the old
        // slot key must still be known.
        val previousOptions = bannerView.internalBannerOptions

        val popupContainer: PopupContainer = updatedOptions.container?.let {
            ViewGroupPopupContainer(it)
        } ?: when (PluginInfo.getPluginName()) {
            "unity3d" -> UnityPopupContainer(updatedOptions, screenUtils, this)
            else -> BannerPopupContainer(updatedOptions)
        }

        // Slot keys change only when moveTo(...) reports the move succeeded. The old key is removed
        // before the new one is added, so the mapping stays correct when both keys are equal.
        if (bannerView.moveTo(updatedOptions, popupContainer)) {
            if (previousOptions.container != null) {
                placementIdByPosition.remove(previousOptions.container.hashCode(), placementId)
            } else {
                placementIdByPosition.remove(previousOptions.position, placementId)
            }
            // The entry is put back for the same placement, keeping the map in step after the
            // move.
            bannerViews[placementId] = bannerView
            if (bannerView.internalBannerOptions.container != null) {
                placementIdByPosition[bannerView.internalBannerOptions.container.hashCode()] = placementId
            } else {
                placementIdByPosition[bannerView.internalBannerOptions.position] = placementId
            }
        }

        // This runs whether or not moveTo(...) succeeded, so a view that was hidden is unhidden
        // either way.
        if (bannerView.visibility != View.VISIBLE) {
            val bannerRequest = bannerView.mediationRequest
            val event = analyticsReporter.eventFactory.createEvent(AnalyticsEventType.BANNER_UNHIDE)
            val adType = bannerRequest.adType
            val unhideEvent = RequestEvents.withPlacement(
                adType, "mediationRequest.adType", bannerRequest, analyticsReporter, event, adType
            )
            unhideEvent.requestInfo = AnalyticsReporter.createRequestInfo(bannerRequest)
            unhideEvent.networkInfo = AnalyticsReporter.createNetworkInfo(bannerRequest.getNetworkModel())
            unhideEvent.auctionInfo = AnalyticsReporter.createAuctionInfo(bannerRequest.getAuctionData())
            analyticsReporter.eventSender.send(unhideEvent, false)

            mainThreadExecutor.submit(Runnable {
                // Visibility is changed through mainThreadExecutor, because view properties are
                // set on the main thread.
                bannerView.visibility = View.VISIBLE
            }, true)
        }

        // The result event is sent even when the move failed.
        lifecycleEvents.eventStream.sendEvent(
            AdEvents.ShowResultEvent(
                request.placementId,
                showEvents[placementId]
            )
        )
    }

    fun hide(placementId: Int) {
        // Does nothing for an unknown placement or a view that is already GONE, so a repeated hide
        // sends no second event.
        val bannerView = bannerViews[placementId]?.takeIf { it.visibility != View.GONE }
        bannerView?.let {
            if (it.internalBannerOptions.container != null) {
                // The two-argument remove(...) clears the slot only while this placement holds it.
                placementIdByPosition.remove(it.internalBannerOptions.container.hashCode(), placementId)
            } else {
                placementIdByPosition.remove(it.internalBannerOptions.position, placementId)
            }
            val request = it.mediationRequest
            val event = analyticsReporter.eventFactory.createEvent(AnalyticsEventType.BANNER_HIDE)
            val adType = request.adType
            val hideEvent = RequestEvents.withPlacement(
                adType, "mediationRequest.adType", request, analyticsReporter, event, adType
            )
            hideEvent.requestInfo = AnalyticsReporter.createRequestInfo(request)
            hideEvent.networkInfo = AnalyticsReporter.createNetworkInfo(request.getNetworkModel())
            hideEvent.auctionInfo = AnalyticsReporter.createAuctionInfo(request.getAuctionData())
            analyticsReporter.eventSender.send(hideEvent, false)
            // The banner is hidden on the main thread, and only after loading completes, so a hide
            // issued during a load takes effect once the load finishes.
            it.loadedFuture.addListener({
                hideBanner(it)
            }, mainThreadExecutor)
        }
    }

    /**
     * The entry is removed even when markForDestroy() returns false. In that case no event is sent and no slot
     * is freed.
     */
    @Synchronized
    fun destroy(placementId: Int) {
        // The entry is removed before the view is marked for destroy, so a concurrent show(...)
        // for this placement no longer finds the old view.
        val bannerView = bannerViews.remove(placementId)
        bannerView?.takeIf {
            it.markForDestroy()
        }?.let { view ->
            val request = view.mediationRequest
            val event = analyticsReporter.eventFactory.createEvent(AnalyticsEventType.BANNER_DESTROY)
            event.requestInfo = AnalyticsReporter.createRequestInfo(request)
            // A missing network model or missing auction data leaves that info field null.
            event.networkInfo = request.getNetworkModel()?.let { AnalyticsReporter.createNetworkInfo(it) }
            event.auctionInfo = request.getAuctionData()?.let { AnalyticsReporter.createAuctionInfo(it) }
            analyticsReporter.eventSender.send(event, false)
            if (view.internalBannerOptions.container != null) {
                placementIdByPosition.remove(view.internalBannerOptions.container.hashCode(), placementId)
            } else {
                placementIdByPosition.remove(view.internalBannerOptions.position, placementId)
            }
            // destroy() runs on the main thread after loading finishes.
            view.loadedFuture.addListener(
                {
                    // Runs on mainThreadExecutor once loading completes, so a view that is still
                    // loading is destroyed only after the load finishes.
                    view.destroy()
                }, mainThreadExecutor
            )
        }
    }

    private companion object {

        /**
         * Sets the view to GONE and, when the view sits in a UnityPopupContainer, also dismisses
         * it from that container. The other container types keep the view attached.
         */
        fun hideBanner(bannerView: BannerView) {
            bannerView.visibility = View.GONE
            (bannerView.popupContainer as? UnityPopupContainer)?.dismiss(bannerView)
        }
    }

}
