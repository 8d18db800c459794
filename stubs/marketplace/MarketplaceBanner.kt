// Stand-in for the exchange SDK (an ad service that is not available here): a loaded banner, a plain view, only the members that the project calls.
package marketplace

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import banner.BannerEventListener

class MarketplaceBanner(context: Context) : FrameLayout(context) {
    val adWidth: Int = 320
    val adHeight: Int = 50
    private var listener: BannerEventListener? = null

    /** Adds this view to the container and reports its size. */
    fun show(container: ViewGroup, listener: BannerEventListener) {
        this.listener = listener
        (parent as? ViewGroup)?.removeView(this)
        container.addView(this)
        listener.onSizeChange(adWidth, adHeight)
    }

    fun canRefresh(): Boolean = true

    fun click() { listener?.onClick() }

    fun destroy() {
        (parent as? ViewGroup)?.removeView(this)
        listener?.onDismiss()
        listener = null
    }
}
