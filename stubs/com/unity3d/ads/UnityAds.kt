// Stand-in for the Unity Ads SDK (an ad service that is not available here): only the members that the project calls, plus show/click/close to drive display.
package com.unity3d.ads

import adscreen.AdScreenActivity
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap

object UnityAds {
    enum class UnityAdsInitializationError { INVALID_ARGUMENT }
    enum class UnityAdsLoadError { INVALID_ARGUMENT }
    enum class UnityAdsShowError { NOT_READY }
    enum class UnityAdsShowCompletionState { SKIPPED, COMPLETED }

    @Volatile internal var gameId: String? = null
    @Volatile internal var testMode = false
    @Volatile internal var debugMode = false
    private val loaded = ConcurrentHashMap.newKeySet<String>()
    private val showing = ConcurrentHashMap<String, IUnityAdsShowListener>()

    private fun onMain(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post { block() }
    }

    @JvmStatic fun getVersion(): String = "4.9.2"

    /**
     * Always true here; the SDK checks whether the device is supported.
     */
    @JvmStatic fun isSupported(): Boolean = true

    @JvmStatic fun setDebugMode(debugMode: Boolean) { this.debugMode = debugMode }

    @JvmStatic fun initialize(context: Context, gameId: String?, testMode: Boolean, listener: IUnityAdsInitializationListener) = onMain {
        if (gameId.isNullOrBlank()) listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "The game id is empty")
        else {
            this.gameId = gameId
            this.testMode = testMode
            listener.onInitializationComplete()
        }
    }

    /**
     * Any non-blank placement loads at once here, where the SDK would fetch an ad.
     */
    @JvmStatic fun load(placementId: String, listener: IUnityAdsLoadListener) = onMain {
        if (placementId.isBlank()) listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INVALID_ARGUMENT, "The placement id is empty")
        else {
            loaded.add(placementId)
            listener.onUnityAdsAdLoaded(placementId)
        }
    }

    /** Raises the show start at once; [click] and [close] raise the click and the completion. */
    @JvmStatic fun show(activity: Activity, placementId: String, listener: IUnityAdsShowListener) = onMain {
        if (!loaded.remove(placementId)) listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "No ad is loaded for $placementId")
        else {
            showing[placementId] = listener
            listener.onUnityAdsShowStart(placementId)
            AdScreenActivity.open(activity, "Unity Ads", "Full-screen ad", { click(placementId) }, { close(placementId) })
        }
    }

    /**
     * Not an SDK method, nor is close; the ad screen calls them, and close reports COMPLETED
     * unless given another state.
     */
    @JvmStatic fun click(placementId: String) = onMain { showing[placementId]?.onUnityAdsShowClick(placementId) }

    @JvmStatic fun close(placementId: String, state: UnityAdsShowCompletionState = UnityAdsShowCompletionState.COMPLETED) =
        onMain { showing.remove(placementId)?.onUnityAdsShowComplete(placementId, state) }
}
