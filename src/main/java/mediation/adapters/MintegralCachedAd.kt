package mediation.adapters

import com.fyber.fairbid.mediation.abstr.CachedAd

/** The base of Mintegral's cached ads. */
abstract class MintegralCachedAd : CachedAd
