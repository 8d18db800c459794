/*
 * Lets the SDK put a banner view on an activity's screen and take it down again, and hear each
 * time that view holds a new ad.
 */
package mediation.adapters

import android.app.Activity
import com.fyber.fairbid.ads.banner.internal.BannerView

/** Places a banner view on the screen of an activity, and takes it off again. */
interface PopupContainer {
    fun show(bannerView: BannerView, activity: Activity)

    fun remove(bannerView: BannerView)

    /** Told when the banner view holds a new ad. */
    fun onBannerReady(bannerView: BannerView)
}
