/*
 * Exposes interstitial placements to the app through one fullscreen cached ad, built on first use
 * from the shared services. The ad's callbacks forward each event to whichever listener is set at
 * that moment, turning the numeric placement id back into a string. Every public call parses the
 * id with toInt, so a non-numeric id throws NumberFormatException.
 */
package com.fyber.fairbid.ads

import android.app.Activity
import com.fyber.fairbid.ads.interstitial.InterstitialListener
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.Constants
import mediation.adapters.AutoRequestController
import mediation.adapters.FullscreenCachedAd
import mediation.adapters.ServiceLocator
import java.util.concurrent.atomic.AtomicReference

/** The app's entry to interstitial placements: request, show, availability, and the listener of their events. */
object Interstitial {
    /**
     * An AtomicReference, so callbacks read the latest listener whatever thread they run on;
     * setting null mutes them.
     */
    private val listener = AtomicReference<InterstitialListener?>()

    /**
     * lazy builds the ad once, on the first call of any method here, and every later call shares
     * the same ad.
     */
    private val ad by lazy {
        object : FullscreenCachedAd(Constants.AdType.INTERSTITIAL, ServiceLocator.mediationManager.autoRequestController, ServiceLocator.backgroundExecutor,
            ServiceLocator.mainThreadExecutor, ServiceLocator.cacheHelper, ServiceLocator.userSessionTracker) {
            override fun onAvailabilityChanged(placementId: Int, available: Boolean) {
                // For placement 42 the listener gets "42", through onAvailable or onUnavailable
                // depending on the flag.
                listener.get()?.let { if (available) it.onAvailable("$placementId") else it.onUnavailable("$placementId") }
            }

            override fun onShowFailure(placementId: Int, impressionData: ImpressionData) {
                listener.get()?.onShowFailure("$placementId", impressionData)
            }

            override fun onShow(placementId: Int, impressionData: ImpressionData) {
                listener.get()?.onShow("$placementId", impressionData)
            }

            override fun onClick(placementId: Int) {
                listener.get()?.onClick("$placementId")
            }

            override fun onHide(placementId: Int) {
                listener.get()?.onHide("$placementId")
            }

            override fun onRequestStart(placementId: Int) {
                listener.get()?.onRequestStart("$placementId")
            }
        }
    }

    @JvmStatic
    fun setInterstitialListener(listener: InterstitialListener?) {
        this.listener.set(listener)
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
