// Stand-in for the exchange SDK (an ad service that is not available here): a loaded full-screen ad, only the members that the project calls.
package marketplace

import adscreen.AdScreenActivity
import android.app.Activity

/** The screen is AdScreenActivity: showAd raises shown and impression; close() and click() (its buttons, or a test) drive the rest. */
open class CachedAd internal constructor(private val rewarded: Boolean) {
    constructor() : this(false)

    private var listener: MarketplaceShowListener? = null
    var isAvailable: Boolean = true
        private set

    fun showAd(activity: Activity, listener: MarketplaceShowListener) {
        if (!isAvailable) {
            listener.onShowFailed(MarketplaceError(3, "The ad was already shown"))
            return
        }
        isAvailable = false
        this.listener = listener
        lastShown = this
        listener.onShown()
        listener.onImpression()
        AdScreenActivity.open(activity, "DT Exchange", if (rewarded) "Rewarded" else "Interstitial", ::click, ::close)
    }

    fun click() { listener?.onClick() }

    companion object {
        /** The ad on the screen, for a test to click or close. */
        @Volatile
        var lastShown: CachedAd? = null
    }

    fun close() {
        val l = listener ?: return
        listener = null
        if (rewarded) l.onRewarded()
        l.onClosed()
    }
}
