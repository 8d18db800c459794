package mediation.adapters

import com.my.target.ads.MyTargetView

/** A loaded myTarget banner view, as the requester shows it. */
class MyTargetBannerResult(view: MyTargetView) : ViewBannerWrapper(view)
