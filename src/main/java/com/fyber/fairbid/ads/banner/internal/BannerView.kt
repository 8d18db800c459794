/*
 * Runs one placement's banner through a cycle of load, display and refresh. show records the popup
 * container and starts load, which requests a fill and shows it through the mediation manager on
 * the background executor. The first display event comes back on the main thread to
 * onDisplayResult. That method swaps the new network view in, places this view on the first
 * success, completes loadedFuture and schedules the next refresh. waitingDestroy, set by
 * markForDestroy, stops the cycle at each step, and destroy tears the view down on the main
 * thread.
 */
package com.fyber.fairbid.ads.banner.internal

import android.annotation.SuppressLint
import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.fyber.fairbid.common.banner.BannerWrapper
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.MediationManager
import com.fyber.fairbid.mediation.request.MediationRequest
import mediation.adapters.BannerController
import mediation.adapters.MainThreadExecutor
import mediation.adapters.PopupContainer
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The on-screen view of one banner placement: requests and shows the placement's ad through mediation,
 * holds the winner's banner view, is placed by its popup container once the first ad is shown, and swaps
 * in a new ad at each refresh interval of the placement's ad unit (`refresh_interval`, in seconds).
 */
@SuppressLint("ViewConstructor")
class BannerView(
    private val activity: Activity,
    val placementId: Int,
    mediationRequest: MediationRequest,
    val bannerController: BannerController,
    private val executor: ScheduledThreadPoolExecutor,
    private val mainThreadExecutor: MainThreadExecutor,
    private val mediationManager: MediationManager
) : FrameLayout(activity) {
    /** Set once the banner is to be destroyed; a view awaiting destroy shows no new ad. */
    val waitingDestroy = AtomicBoolean(false)

    /** Completes once the first show is over: true with an ad on screen, false without. */
    val loadedFuture: SettableFuture<Boolean> = SettableFuture.create()

    /** The request of the ad on screen; a refresh that shows a new ad replaces it. */
    @Volatile
    var mediationRequest: MediationRequest = mediationRequest
        private set

    @Volatile
    var internalBannerOptions: InternalBannerOptions =
        mediationRequest.internalBannerOptions ?: InternalBannerOptions().also { mediationRequest.internalBannerOptions = it }
        private set

    @Volatile
    var popupContainer: PopupContainer? = null
        private set

    /** The network's banner on screen. */
    @Volatile
    var bannerWrapper: BannerWrapper? = null
        private set

    /**
     * The pending refresh. cancel(false) lets a refresh that is already running finish, and that
     * refresh then stops on waitingDestroy.
     */
    private var refreshTask: ScheduledFuture<*>? = null

    /** Requests and shows the placement's ad, and places this view through the popup container once it is shown. */
    fun show(activity: Activity, popupContainer: PopupContainer) {
        this.popupContainer = popupContainer
        // The first load uses the request the view was made with.
        load(mediationRequest)
    }

    /** Moves a shown banner to new options and container; false when it has no ad to move. */
    fun moveTo(options: InternalBannerOptions, popupContainer: PopupContainer): Boolean {
        // Nothing is on screen before the first successful show, so there is nothing to move.
        if (bannerWrapper == null) return false
        // The view leaves its old container before the new one shows it, so it never has two
        // parents.
        this.popupContainer?.remove(this)
        internalBannerOptions = options
        // The options go on the request too, because a refresh copies this request.
        mediationRequest.internalBannerOptions = options
        this.popupContainer = popupContainer
        popupContainer.show(this, activity)
        return true
    }

    /** Marks the banner for destroy: true the first time only. Its refresh stops. */
    fun markForDestroy(): Boolean = waitingDestroy.compareAndSet(false, true).also {
        // Only the caller that flips the flag cancels the refresh, so a second mark does nothing.
        if (it) refreshTask?.cancel(false)
    }

    /** Takes the banner off the screen and destroys the network's banner; runs on the main thread. */
    fun destroy() {
        refreshTask?.cancel(false)
        popupContainer?.remove(this)
        bannerWrapper?.destroyBanner(true)
        // With the wrapper cleared, a late size change from the old ad fails the identity check
        // and leaves the view alone.
        bannerWrapper = null
        removeAllViews()
    }

    private fun load(request: MediationRequest) {
        // Both listeners run on the scheduled executor, off the main thread; only the display
        // result moves to the main thread.
        mediationManager.request(request).addListener({ fill, _ ->
            if (fill?.hasSuccessfulNetworkResult() == true) {
                // The show goes through the mediation manager by placement and banner type, not by
                // this request, and the display's first event decides the outcome.
                mediationManager.show(placementId, Constants.AdType.BANNER, null).addListener({ display, _ ->
                    display?.displayEventStream?.firstEventFuture?.addListener({ result, _ ->
                        onDisplayResult(request, result)
                    }, mainThreadExecutor)
                }, executor)
            } else {
                // Without a successful network result the outcome is handled as no fill on the
                // main thread, so the refresh cycle still goes on.
                mainThreadExecutor.execute { onDisplayResult(request, null) }
            }
        }, executor)
    }

    /** Runs on the main thread with the first display event of a show, or null when the request had no fill. */
    private fun onDisplayResult(request: MediationRequest, result: DisplayResult?) {
        // A failed display result counts the same as no fill: in both cases wrapper is null.
        val wrapper = result?.takeIf { it.isSuccess }?.bannerWrapper
        when {
            // Once destroy is pending, a newly won banner is destroyed right away and never shown.
            waitingDestroy.get() -> wrapper?.destroyBanner(true)
            // Without a new banner, any ad already on screen stays, and only a warning is logged.
            wrapper == null -> Logger.warn("BannerView - no banner to show for placement $placementId: ${result?.errorMessage ?: "no fill"}")
            else -> {
                // The new ad replaces the one on screen, which is destroyed.
                bannerWrapper?.destroyBanner(false)
                removeAllViews()
                // The network's view is first detached from any earlier parent, since a view can
                // have only one parent.
                val view = wrapper.realBannerView
                (view.parent as? ViewGroup)?.removeView(view)
                addView(view, adLayoutParams(wrapper, wrapper.adWidth, wrapper.adHeight))
                // The ad's later size changes resize it while it is on screen.
                wrapper.setSizeChangeListener { width, height ->
                    mainThreadExecutor.execute {
                        // The identity check ignores size changes from an ad that a later refresh
                        // has replaced.
                        if (bannerWrapper === wrapper) view.layoutParams = adLayoutParams(wrapper, width, height)
                    }
                }
                bannerWrapper = wrapper
                mediationRequest = request
                // Only the first successful show places the view; after that it already has a
                // parent, and refreshes swap its content in place.
                if (parent == null) popupContainer?.show(this, activity)
                wrapper.onBannerAttachedToView()
                popupContainer?.onBannerReady(this)
            }
        }
        // This runs after every outcome, so loadedFuture learns the first result whether or not an
        // ad showed.
        loadedFuture.set(wrapper != null)
        // Failed loads schedule too, so a placement without fill retries at each interval.
        scheduleRefresh()
    }

    /** The ad's size in dp as pixels; a full-width ad takes the width, and an unknown size wraps the ad. */
    private fun adLayoutParams(wrapper: BannerWrapper, widthDp: Int, heightDp: Int): LayoutParams {
        val density = resources.displayMetrics.density
        val width = when {
            wrapper.isUsingFullWidth -> LayoutParams.MATCH_PARENT
            // The 0.5 rounds to the nearest pixel instead of down: at a density of 2.75, 50 dp
            // gives (50 × 2.75 + 0.5).toInt() = 138 px.
            widthDp > 0 -> (widthDp * density + 0.5f).toInt()
            else -> LayoutParams.WRAP_CONTENT
        }
        val height = if (heightDp > 0) (heightDp * density + 0.5f).toInt() else LayoutParams.WRAP_CONTENT
        return LayoutParams(width, height, Gravity.CENTER)
    }

    private fun scheduleRefresh() {
        // An interval of 0 or less turns refresh off; 0 is also the default when the ad unit's
        // config has no refresh_interval.
        val seconds = mediationManager.placementsHandler.getPlacementForId(placementId).defaultAdUnit.config
            .get("refresh_interval", 0)
        // canRefresh is asked only when an ad is on screen; with no wrapper the check passes and
        // refresh stays on. For refresh_interval 30, the next load starts 30 s after this result.
        if (waitingDestroy.get() || seconds <= 0 || bannerWrapper?.canRefresh() == false) return
        mediationRequest.bannerRefreshInterval = seconds
        refreshTask = executor.schedule({ refresh() }, seconds.toLong(), TimeUnit.SECONDS)
    }

    /** A hidden banner waits for the next interval; a visible one requests a new ad. */
    private fun refresh() {
        // A destroy marked after this refresh was scheduled ends the cycle here.
        if (waitingDestroy.get()) return
        // A hidden view keeps waiting one interval at a time without requesting.
        if (visibility != VISIBLE) {
            scheduleRefresh()
            return
        }
        Logger.debug("BannerView - refreshing the banner of placement $placementId")
        // The refresh copies the current request, marks the copy as a refresh and gives it the
        // current options, which moveTo may have changed. The copy becomes mediationRequest only
        // if its ad shows.
        load(MediationRequest(mediationRequest).also {
            it.isRefresh = true
            it.internalBannerOptions = internalBannerOptions
        })
    }
}
