package mediation.adapters

import android.content.Context
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.my.target.ads.MyTargetView

class MyTargetCachedBannerAd(
    slotId: Int,
    private val context: Context,
    private val screenUtils: ScreenUtils,
    val adDisplay: AdDisplay
) : CachedAd {
    /**
     * The view is created on first use (the adapter loads it at fetch), and the slot and size are
     * applied then: 728x90 on tablets, 320x50 otherwise, with refresh off.
     */
    val view: Lazy<MyTargetView> = lazy {
        MyTargetView(context).apply {
            setSlotId(slotId)
            adSize = if (screenUtils.isTablet()) {
                MyTargetView.AdSize.ADSIZE_728x90
            } else {
                MyTargetView.AdSize.ADSIZE_320x50
            }
            setRefreshAd(false)
        }
    }

    override fun show(): AdDisplay {
        Logger.debug("MyTargetCachedBannerAd - onShow() called")

        adDisplay.displayEventStream.sendEvent(
            DisplayResult(
                MyTargetBannerResult(
                    view.value
                )
            )
        )
        return adDisplay
    }

    /**
     * This always reports available; no load state is checked.
     */
    override fun isAvailable(): Boolean =
        true
}
