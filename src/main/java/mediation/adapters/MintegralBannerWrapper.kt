package mediation.adapters

import android.app.Activity
import com.fyber.fairbid.internal.ContextReference
import com.mbridge.msdk.out.MBBannerView

/** A shown Mintegral banner's view, in the activity that shows it, as the SDK places and destroys it. */
class MintegralBannerWrapper(
    val adView: MBBannerView,
    val contextReference: ContextReference,
    val activity: Activity
) : ViewBannerWrapper(adView, onDestroy = {})
