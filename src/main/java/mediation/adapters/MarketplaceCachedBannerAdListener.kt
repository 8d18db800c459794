/*
 * Relays events from a marketplace banner view. Size changes go to the wrapper's size listener
 * when one is set, clicks are published as true on the cached ad's click stream, and dismissals
 * are ignored.
 */
package mediation.adapters

import banner.BannerEventListener
import com.fyber.fairbid.internal.Logger

class MarketplaceCachedBannerAdListener(private val cachedBannerAd: MarketplaceCachedBannerAd,
                                        private val bannerWrapper: BannerWrapperImpl
) : BannerEventListener {

    override fun onSizeChange(width: Int, height: Int) {
        bannerWrapper.sizeChangeListener?.onSizeChange(width, height)
    }

    override fun onClick() {
        Logger.debug("MarketplaceCachedBannerAd - onClick() called")
        cachedBannerAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onDismiss() {}
}
