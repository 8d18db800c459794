/*
 * Declares the hooks that Google's load listeners and AdMobFullScreenCallback call on a cached
 * full-screen ad to report loads, errors, impressions, clicks and closes.
 */
package mediation.adapters

import com.fyber.fairbid.mediation.abstr.CachedAd
import com.google.android.gms.ads.AdError

/** The base of the Google (AdMob and Ad Manager) full-screen cached ads: the load and display hooks that their callbacks call. */
abstract class AdMobCachedAd : CachedAd {
    abstract fun onLoad(ad: Any)

    abstract fun onFetchError(error: AdError)

    abstract fun onImpression()

    abstract fun notifyBillableImpression()

    abstract fun onClick()

    abstract fun onShowError(error: AdError)

    abstract fun onClose()
}
