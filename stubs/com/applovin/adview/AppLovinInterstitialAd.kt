// Stand-in for the AppLovin SDK (an ad service that is not available here): only the members that the project calls.
package com.applovin.adview

import adscreen.AdScreenActivity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinSdk

object AppLovinInterstitialAd {
    @JvmStatic
    fun create(sdk: AppLovinSdk, context: Context) = AppLovinInterstitialAdDialog(context)
}

/** Shows a loaded interstitial: showAndRender reports displayed on the main thread; click() and close() drive the rest. */
class AppLovinInterstitialAdDialog internal constructor(private val context: Context) {
    private val main = Handler(Looper.getMainLooper())
    private var displayListener: AppLovinAdDisplayListener? = null
    private var clickListener: AppLovinAdClickListener? = null
    @Volatile private var shown: AppLovinAd? = null

    fun setAdDisplayListener(listener: AppLovinAdDisplayListener?) { displayListener = listener }

    fun setAdClickListener(listener: AppLovinAdClickListener?) { clickListener = listener }

    fun showAndRender(ad: AppLovinAd) {
        main.post {
            // The ad is never rendered: the test ad screen opens instead, and any ad passed in is
            // shown, loaded or not.
            shown = ad
            displayListener?.adDisplayed(ad)
            AdScreenActivity.open(context, "AppLovin", "Interstitial", ::click, ::close)
        }
    }

    fun click() {
        main.post { shown?.let { clickListener?.adClicked(it) } }
    }

    fun close() {
        main.post { shown?.let { shown = null; displayListener?.adHidden(it) } }
    }
}
