// Stand-in for the myTarget SDK (an ad service that is not available here): only the members that the project calls.
package com.my.target.ads

import android.content.Context

class InterstitialAd(slotId: Int, context: Context) : BaseInterstitialAd(slotId, context) {
    interface InterstitialAdListener {
        fun onLoad(ad: InterstitialAd) {}
        fun onNoAd(error: AdLoadingError, ad: InterstitialAd) {}
        fun onDisplay(ad: InterstitialAd) {}
        fun onClick(ad: InterstitialAd) {}
        fun onDismiss(ad: InterstitialAd) {}
    }

    var listener: InterstitialAdListener? = null

    internal override fun onLoad() { listener?.onLoad(this) }
    internal override fun onNoAd(error: AdLoadingError) { listener?.onNoAd(error, this) }
    internal override fun onDisplay() { listener?.onDisplay(this) }
    internal override fun onClick() { listener?.onClick(this) }
    internal override fun onDismiss() { listener?.onDismiss(this) }
}
