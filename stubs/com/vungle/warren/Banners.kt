// Stand-in for the Vungle (Liftoff Monetize) SDK (an ad service that is not available here): only the members that the project calls.
package com.vungle.warren

import android.os.Handler
import android.os.Looper

/** Banner entry points: load by placement id (optionally with bid markup), and the loaded banner's view. */
object Banners {
    private val loaded = mutableSetOf<String>()

    private fun key(placementId: String?, markup: String?) = "$placementId|${markup.orEmpty()}"

    @JvmStatic
    fun loadBanner(placementId: String?, config: BannerAdConfig?, callback: LoadAdCallback?) = loadBanner(placementId, null, config, callback)

    /** Answers on the main thread: an error for a blank placement id, else loaded. */
    @JvmStatic
    fun loadBanner(placementId: String?, markup: String?, config: BannerAdConfig?, callback: LoadAdCallback?) {
        // The config is ignored, so any ad size loads; the SDK loads the banner in the config's
        // size.
        Handler(Looper.getMainLooper()).post {
            val id = placementId.orEmpty()
            if (id.isEmpty()) {
                callback?.onError(id, IllegalArgumentException("Empty placement id"))
            } else {
                loaded += key(id, markup)
                callback?.onAdLoad(id)
            }
        }
    }

    /**
     * The ad size is ignored here; only an id and markup pair whose load has not yet been taken by
     * getBanner counts.
     */
    @JvmStatic
    fun canPlayAd(placementId: String?, markup: String?, adSize: AdConfig.AdSize?): Boolean = key(placementId, markup) in loaded

    /** The loaded banner's view, or null when none is loaded. */
    @JvmStatic
    fun getBanner(placementId: String, markup: String?, config: BannerAdConfig?, callback: PlayAdCallback?): VungleBanner? =
        if (Vungle.context != null && loaded.remove(key(placementId, markup))) VungleBanner(Vungle.context!!, placementId, callback) else null
}
