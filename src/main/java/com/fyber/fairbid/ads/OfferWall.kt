/*
 * Holds the offer wall's user id and consents as process-wide state, and hands start and show to
 * the single offer wall controller.
 */
package com.fyber.fairbid.ads

import android.app.Activity
import com.fyber.fairbid.ads.offerwall.OfferWallListener
import com.fyber.fairbid.sdk.privacy.OfferWallPrivacyConsent
import mediation.adapters.OfferWallController
import java.util.concurrent.ConcurrentHashMap

/** The offer wall: its user, its consents, its start and its show. */
object OfferWall {
    @JvmStatic
    var userId: String? = null

    /** The consents, one of each kind; a later one replaces the earlier of its kind. */
    @JvmStatic
    val consents: MutableMap<Class<out OfferWallPrivacyConsent>, OfferWallPrivacyConsent> = ConcurrentHashMap()

    @JvmStatic
    fun setConsent(consent: OfferWallPrivacyConsent) {
        // Keyed by the consent's runtime class, so after two consents of one class only the second
        // remains.
        consents[consent.javaClass] = consent
    }

    @JvmStatic
    fun start(activity: Activity, appId: String, listener: OfferWallListener?) {
        OfferWallController.instance.start(activity, appId, listener)
    }

    @JvmStatic
    @JvmOverloads
    fun show(placementId: String? = null) {
        // With no id, the controller is asked for the wall without a placement.
        OfferWallController.instance.show(placementId)
    }
}
