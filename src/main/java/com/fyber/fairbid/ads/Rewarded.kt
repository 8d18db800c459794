/*
 * Exposes rewarded placements through one rewarded cached ad, built on first use. Unlike
 * Interstitial it keeps no listener of its own; the listener lives on the SDK lifecycle, which is
 * also handed to the ad. Ids are parsed with toInt, so a non-numeric id throws
 * NumberFormatException.
 */
package com.fyber.fairbid.ads

import android.app.Activity
import com.fyber.fairbid.ads.rewarded.RewardedListener
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import mediation.adapters.AutoRequestController
import mediation.adapters.RewardedFullscreenCachedAd
import mediation.adapters.ServiceLocator

/** The app's entry to rewarded placements: request, show, availability, and the listener of their events. */
object Rewarded {
    private val ad by lazy {
        RewardedFullscreenCachedAd(ServiceLocator.mediationManager.autoRequestController, ServiceLocator.backgroundExecutor, ServiceLocator.mainThreadExecutor,
            ServiceLocator.cacheHelper, ServiceLocator.userSessionTracker, ServiceLocator.sdkLifecycle)
    }

    @JvmStatic
    fun setRewardedListener(listener: RewardedListener?) {
        // The listener is stored on the shared lifecycle, the same object the ad is built with.
        ServiceLocator.sdkLifecycle.listener.set(listener)
        // Made now, so that the shows from now on reach the listener.
        ad
    }

    @JvmStatic
    fun request(placementId: String) = ad.request(placementId.toInt())

    /** Shows the placement's ad; the future gives the show's display, whose events also reach the listener. */
    @JvmStatic
    fun show(placementId: String, activity: Activity?): SettableFuture<AdDisplay> = ad.show(placementId.toInt(), activity)

    @JvmStatic
    fun isAvailable(placementId: String): Boolean = ad.isAvailable(placementId.toInt())

    /** The impression data of the placement's fill, waiting for its request to finish; null without a fill. */
    @JvmStatic
    fun getImpressionData(placementId: String): ImpressionData? = ad.impressionData(placementId.toInt())
}
