package mediation.adapters

import com.fyber.fairbid.mediation.abstr.CachedAd

/** A cached ad whose show displays a network view of type [V]. */
interface DisplayableAd<V, E> : CachedAd
