/*
 * Forwards banner calls to the banner controller on the main thread, after turning the placement
 * id string into a number. show wraps the id and options in a banner mediation request, while hide
 * and destroy pass only the id.
 */
package com.fyber.fairbid.ads

import android.app.Activity
import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.request.MediationRequest
import mediation.adapters.ServiceLocator

/**
 * The app's banner API: shows a banner placement's ad in an activity, at the top or the bottom of the
 * screen or in the app's container as the options say, hides it and destroys it. Each call runs on the
 * main thread.
 */
object Banner {
    @JvmStatic
    fun show(placementId: String, options: InternalBannerOptions, activity: Activity) {
        val id = placementId(placementId) ?: return
        onMainThread {
            // The options travel on the request, and BannerView takes its options from there.
            val request = MediationRequest(Constants.AdType.BANNER, id).also { it.internalBannerOptions = options }
            ServiceLocator.bannerController.show(activity, request)
        }
    }

    @JvmStatic
    fun hide(placementId: String) {
        val id = placementId(placementId) ?: return
        onMainThread { ServiceLocator.bannerController.hide(id) }
    }

    @JvmStatic
    fun destroy(placementId: String) {
        val id = placementId(placementId) ?: return
        onMainThread { ServiceLocator.bannerController.destroy(id) }
    }

    /**
     * For example "123" gives 123, while "12a" or "" give null: the error is logged and the
     * calling method returns without doing anything.
     */
    private fun placementId(placementId: String): Int? = placementId.toIntOrNull().also {
        if (it == null) Logger.error("Banner - \"$placementId\" is not a valid placement id")
    }

    private fun onMainThread(task: () -> Unit) = ServiceLocator.mainThreadExecutor.submit(Runnable(task), true)
}
