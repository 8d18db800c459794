// Stand-in for the AppLovin SDK (an ad service that is not available here): only the members that the project calls.
package com.applovin.adview

import android.app.Activity
import android.widget.FrameLayout
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.postAd

/**
 * A plain banner view: loadNextAd reports loaded (or fails for a blank zone id); once loaded,
 * attaching the view reports displayed, detaching reports hidden, and a click reports clicked.
 */
class AppLovinAdView(sdk: AppLovinSdk, size: AppLovinAdSize, private val zoneId: String, activity: Activity) :
    FrameLayout(activity) {
    private var loadListener: AppLovinAdLoadListener? = null
    private var clickListener: AppLovinAdClickListener? = null
    private var displayListener: AppLovinAdDisplayListener? = null
    private var ad: AppLovinAd? = null

    fun setAdLoadListener(listener: AppLovinAdLoadListener?) { loadListener = listener }

    fun setAdClickListener(listener: AppLovinAdClickListener?) { clickListener = listener }

    fun setAdDisplayListener(listener: AppLovinAdDisplayListener?) { displayListener = listener }

    /**
     * Loading only stores the ad and draws nothing. An ad loaded while the view is already
     * attached is never reported displayed, whereas AppLovin renders and reports it.
     */
    fun loadNextAd() = postAd(zoneId, loadListener) { ad = it }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ad?.let { displayListener?.adDisplayed(it) }
    }

    override fun onDetachedFromWindow() {
        ad?.let { displayListener?.adHidden(it) }
        super.onDetachedFromWindow()
    }

    override fun performClick(): Boolean {
        ad?.let { clickListener?.adClicked(it) }
        return super.performClick()
    }
}
