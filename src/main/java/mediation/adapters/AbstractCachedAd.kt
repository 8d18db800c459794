/*
 * Base for cached ads that keeps the ad unit id, display handle and precache flag; the secondary
 * constructor sets isPrecached to false.
 */
package mediation.adapters

import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.mediation.abstr.CachedAd

abstract class AbstractCachedAd(
    val adUnitId: String,
    contextReference: ContextReference,
    val adDisplay: AdDisplay,
    val isPrecached: Boolean
) : CachedAd {

    constructor(
        adUnitId: String,
        contextReference: ContextReference,
        adDisplay: AdDisplay
    ) : this(adUnitId, contextReference, adDisplay, false)

}
