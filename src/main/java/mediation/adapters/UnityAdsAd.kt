/*
 * show checks isLoaded and clears it, then registers a Unity Ads show listener that turns each
 * Unity event into an AdDisplay event. Subclasses only decide, through createShowCallback, what a
 * completion state means, such as a reward.
 */
package mediation.adapters

import com.fyber.fairbid.adtransparency.interceptors.unityads.UnityAdsInterceptor
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds

/** A full-screen Unity Ads ad of one placement: loaded by the adapter, shown through UnityAds with its events sent to the AdDisplay. */
abstract class UnityAdsAd(
    val metadataProvider: UnityAdsInterceptor,
    val adDisplay: AdDisplay,
    val contextReference: ContextReference,
    placementId: String
) : CachedAd {
    val instanceId: String = placementId

    open val logTag: String = "UnityAdsAd"

    /** Set by the load listener once Unity Ads loaded the placement; a show uses it up. */
    @Volatile
    var isLoaded = false

    /** What the ad does with the completion state of its show, before the close is reported. */
    abstract fun createShowCallback(): (UnityAds.UnityAdsShowCompletionState) -> Unit

    override fun isAvailable(): Boolean = isLoaded

    override fun show(): AdDisplay {
        Logger.debug("$logTag - show() called")
        val activity = contextReference.foregroundActivity
        // With no loaded ad or no foreground activity, the display gets NOT_READY and nothing is
        // shown.
        if (!isLoaded || activity == null) {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
            return adDisplay
        }
        // Cleared before showing, so a second show of the same load reports NOT_READY instead of
        // showing again.
        isLoaded = false
        val onComplete = createShowCallback()
        UnityAds.show(activity, instanceId, object : IUnityAdsShowListener {
            override fun onUnityAdsShowStart(placementId: String) {
                adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
                // The impression counts as billable from the start of the show, not from its
                // completion.
                adDisplay.billableImpressionListener.set(true)
            }

            override fun onUnityAdsShowClick(placementId: String) = adDisplay.clickEventStream.sendEvent(true)

            override fun onUnityAdsShowComplete(placementId: String, state: UnityAds.UnityAdsShowCompletionState) {
                // Runs for every completion state, a skipped show included; the close is set right
                // after.
                onComplete(state)
                adDisplay.closeListener.set(true)
            }

            // A show failure goes out as an internal error whose message joins Unity's error and
            // its message text.
            override fun onUnityAdsShowFailure(placementId: String, error: UnityAds.UnityAdsShowError, message: String) =
                adDisplay.displayEventStream.sendEvent(
                    DisplayResult(DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR, "$error: $message", null))
                )
        })
        return adDisplay
    }
}
