/*
 * Carries a banner's size, adaptivity and placement through a request. Size and adaptivity decide
 * which ad is wanted, while position and container only decide where it sits.
 */
package com.fyber.fairbid.ads.banner.internal

import android.view.Gravity
import android.view.ViewGroup
import com.fyber.fairbid.ads.banner.BannerSize

/**
 * How a banner is placed: its size, whether it adapts to the screen's width, and where it goes: at the
 * top or the bottom of the screen (a Gravity value, BOTTOM by default) or in a container of the app.
 */
class InternalBannerOptions(var bannerSize: BannerSize = BannerSize.SMART) {
    var isAdaptive: Boolean = false
    var position: Int = Gravity.BOTTOM
    private var viewGroup: ViewGroup? = null

    /** The app's view group that the banner is placed in, instead of the top or the bottom. */
    val container: ViewGroup? get() = viewGroup

    fun setContainer(container: ViewGroup) {
        viewGroup = container
    }

    /** Whether the other options ask for the same ad, wherever they place it. */
    fun equalsExceptPositionOrContainer(other: InternalBannerOptions): Boolean =
        bannerSize == other.bannerSize && isAdaptive == other.isAdaptive
}
