package mediation.adapters

import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.rewarded.RewardedListener
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.sdk.session.UserSessionTracker
import java.util.concurrent.ScheduledExecutorService
import mediation.adapters.AdEvents.ShowEvent

class RewardedFullscreenCachedAd(
        autoRequestController: AutoRequestController,
        executorService: ScheduledExecutorService,
        uiThreadExecutor: MainThreadExecutor,
        fullscreenAdCloseTimestampTracker: CacheHelper,
        userSessionTracker: UserSessionTracker,
        listenerHandler: SdkLifecycle
) : FullscreenCachedAd(
        Constants.AdType.REWARDED,
        autoRequestController, executorService, uiThreadExecutor, fullscreenAdCloseTimestampTracker, userSessionTracker
) {
  /**
   * Both fields hold the same handler; primary reads its listener, secondary its fallbackListener,
   * so each event reaches both when set.
   */
  private val primaryListenerHandler: SdkLifecycle = listenerHandler
  private val secondaryListenerHandler: SdkLifecycle = listenerHandler

  companion object {
    private fun notifyCompletion(adapter: RewardedFullscreenCachedAd ,placementId: Int, completed: Boolean?, error: Throwable?) {
      // A null completion counts as not completed; the error is not passed on.
      val isCompleted = completed != null && completed
      adapter.primaryListenerHandler.listener.get()?.onCompletion(placementId.toString(), isCompleted)
      adapter.secondaryListenerHandler.fallbackListener.get()?.onCompletion(placementId.toString(), isCompleted)
    }
  }

  override fun onAvailabilityChanged(placementId: Int, available: Boolean) {
    // Listener first, then fallback, skipping unset ones. Int placement ids become strings, e.g.
    // 42 becomes "42".
    primaryListenerHandler.listener.get()?.let { adapter ->
      if (available) {
        adapter.onAvailable(placementId.toString())
      } else {
        adapter.onUnavailable(placementId.toString())
      }
    }

    secondaryListenerHandler.fallbackListener.get()?.let { adapter ->
      if (available) {
        adapter.onAvailable(placementId.toString())
      } else {
        adapter.onUnavailable(placementId.toString())
      }
    }
  }

  override fun onAdShowLifecycleEvent(adShowLifecycleEvent: ShowEvent) {
    // Base handling runs before the reward listener is attached.
    super.onAdShowLifecycleEvent(adShowLifecycleEvent)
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
    primaryListenerHandler.listener.get()?.onShowFailure(placementId.toString(), impressionData)
    secondaryListenerHandler.fallbackListener.get()?.onShowFailure(placementId.toString(), impressionData)
  }

  override fun onShow(placementId: Int, impressionData: ImpressionData) {
    primaryListenerHandler.listener.get()?.onShow(placementId.toString(), impressionData)
    secondaryListenerHandler.fallbackListener.get()?.onShow(placementId.toString(), impressionData)
  }

  override fun onClick(placementId: Int) {
    primaryListenerHandler.listener.get()?.onClick(placementId.toString())
    secondaryListenerHandler.fallbackListener.get()?.onClick(placementId.toString())
  }

  override fun onHide(placementId: Int) {
    primaryListenerHandler.listener.get()?.onHide(placementId.toString())
    secondaryListenerHandler.fallbackListener.get()?.onHide(placementId.toString())
  }

  override fun onRequestStart(placementId: Int) {
    primaryListenerHandler.listener.get()?.onRequestStart(placementId.toString())
    secondaryListenerHandler.fallbackListener.get()?.onRequestStart(placementId.toString())
  }
}
