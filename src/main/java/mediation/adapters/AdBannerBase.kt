package mediation.adapters

import com.fyber.fairbid.mediation.abstr.CachedAd

/** The base of a network's banner that waits to be shown. */
abstract class AdBannerBase : CachedAd
