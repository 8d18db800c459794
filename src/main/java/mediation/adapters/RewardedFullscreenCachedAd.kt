/*
 * Bridges the base full-screen ad's callbacks, which carry int placement ids, to the app's
 * string-keyed RewardedListener pair held in SdkLifecycle. Each callback goes first to listener,
 * then to fallbackListener; each is read fresh from its AtomicReference and skipped when null.
 * Show events also hook the display's reward listener, so that the completion reaches both
 * listeners on executorService.
 */
package mediation.adapters

import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.rewarded.RewardedListener
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.sdk.session.UserSessionTracker
import java.util.concurrent.ScheduledExecutorService
import mediation.adapters.AdEvents.ShowEvent

/**
 * Passes the rewarded ad type to the base class and keeps listenerHandler for every callback; the
 * other collaborators go straight to the base.
 */
class RewardedFullscreenCachedAd(
        autoRequestController: AutoRequestController,
        executorService: ScheduledExecutorService,
        uiThreadExecutor: MainThreadExecutor,
        fullscreenAdCloseTimestampTracker: CacheHelper,
        userSessionTracker: UserSessionTracker,
        private val listenerHandler: SdkLifecycle
) : FullscreenCachedAd(
        Constants.AdType.REWARDED,
        autoRequestController, executorService, uiThreadExecutor, fullscreenAdCloseTimestampTracker, userSessionTracker
) {
  companion object {
    /**
     * Runs on executorService for each show that had an AdDisplay, and reads both listeners when
     * it runs rather than when the show happened.
     */
    private fun notifyCompletion(ad: RewardedFullscreenCachedAd ,placementId: Int, completed: Boolean?, error: Throwable?) {
      // A null completion counts as not completed; the error is not passed on.
      val isCompleted = completed != null && completed
      ad.listenerHandler.listener.get()?.onCompletion(placementId.toString(), isCompleted)
      ad.listenerHandler.fallbackListener.get()?.onCompletion(placementId.toString(), isCompleted)
    }
  }

  override fun onAvailabilityChanged(placementId: Int, available: Boolean) {
    // Listener first, then fallback, skipping unset ones. Int placement ids become strings, e.g.
    // 42 becomes "42".
    listenerHandler.listener.get()?.let { listener ->
      if (available) {
        listener.onAvailable(placementId.toString())
      } else {
        listener.onUnavailable(placementId.toString())
      }
    }

    listenerHandler.fallbackListener.get()?.let { listener ->
      if (available) {
        listener.onAvailable(placementId.toString())
      } else {
        listener.onUnavailable(placementId.toString())
      }
    }
  }

  override fun onAdShowLifecycleEvent(adShowLifecycleEvent: ShowEvent) {
    // Base handling runs before the reward listener is attached.
    super.onAdShowLifecycleEvent(adShowLifecycleEvent)
    // The id is captured now, so that the later completion callback reports the placement of this
    // show.
    val id = adShowLifecycleEvent.placementId
    adShowLifecycleEvent.adDisplay?.let {
      // Completion is reported on executorService, once per show event carrying a display; events
      // without one register nothing.
      it.rewardListener.addListener({completed, error -> notifyCompletion(this, id, completed, error)}, executorService)
    }
  }

  /**
   * Same fan-out order as availability: listener, then fallbackListener.
   */
  override fun onShowFailure(placementId: Int, impressionData: ImpressionData) {
    listenerHandler.listener.get()?.onShowFailure(placementId.toString(), impressionData)
    listenerHandler.fallbackListener.get()?.onShowFailure(placementId.toString(), impressionData)
  }

  /**
   * The impression data goes unchanged to both listeners; only the id is turned into a string.
   */
  override fun onShow(placementId: Int, impressionData: ImpressionData) {
    listenerHandler.listener.get()?.onShow(placementId.toString(), impressionData)
    listenerHandler.fallbackListener.get()?.onShow(placementId.toString(), impressionData)
  }

  override fun onClick(placementId: Int) {
    listenerHandler.listener.get()?.onClick(placementId.toString())
    listenerHandler.fallbackListener.get()?.onClick(placementId.toString())
  }

  /**
   * A hide is passed on here, while the reward's completion arrives separately through
   * notifyCompletion.
   */
  override fun onHide(placementId: Int) {
    listenerHandler.listener.get()?.onHide(placementId.toString())
    listenerHandler.fallbackListener.get()?.onHide(placementId.toString())
  }

  /**
   * A listener set after this call hears only later events, since each get() reads the reference
   * at the moment of the call.
   */
  override fun onRequestStart(placementId: Int) {
    listenerHandler.listener.get()?.onRequestStart(placementId.toString())
    listenerHandler.fallbackListener.get()?.onRequestStart(placementId.toString())
  }
}
