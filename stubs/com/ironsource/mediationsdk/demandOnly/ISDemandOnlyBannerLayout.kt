// Stand-in for the ironSource SDK (an ad service that is not available here): only the members that the project calls.
package com.ironsource.mediationsdk.demandOnly

import android.content.Context
import android.widget.FrameLayout
import com.ironsource.mediationsdk.logger.IronSourceError

/** The banner view that IronSource.loadISDemandOnlyBanner fills: reports loaded, then shown once on screen; [click] reports a click. */
class ISDemandOnlyBannerLayout(context: Context) : FrameLayout(context) {
    private var listener: ISDemandOnlyBannerListener? = null
    private var loadedId: String? = null

    fun setBannerDemandOnlyListener(listener: ISDemandOnlyBannerListener) { this.listener = listener }

    internal fun answer(instanceId: String, error: IronSourceError?) {
        if (error != null) listener?.onBannerAdLoadFailed(instanceId, error)
        else { loadedId = instanceId; listener?.onBannerAdLoaded(instanceId) }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        loadedId?.let { listener?.onBannerAdShown(it) }
    }

    /**
     * Not an SDK method; it does nothing before a load succeeds.
     */
    fun click() { loadedId?.let { listener?.onBannerAdClicked(it) } }
}
