/*
 * Callbacks for the offer wall's show, show error and close, each with a placement id that may be
 * null.
 */
package com.fyber.fairbid.ads.offerwall

/** Hears the offer wall's show, show error and close. */
interface OfferWallListener {
    fun onShow(placementId: String?)
    fun onShowError(placementId: String?, error: OfferWallError)
    fun onClose(placementId: String?)
}
