/*
 * An immutable value for one network instance of an ad unit, built from config by Placement's
 * adUnit. Data-class equality compares every field.
 */
package com.fyber.fairbid.mediation.display

import com.fyber.fairbid.internal.Constants

/**
 * One network instance of an ad unit: the network's name, its instance id, the ad type, its price,
 * its type (see the constants), its pricing model (`pricingModel`: 0 fixed, 1 predicted, 2 programmatic)
 * and its variant (`variantId`), and the ad unit that holds it.
 */
data class NetworkModel(
    val name: String,
    val instanceId: String,
    val adType: Constants.AdType,
    val pricingValue: Double,
    val type: Int = TRADITIONAL,
    val pricingModel: Int = 0,
    val variantId: Int = 0,
    val adUnitId: Int = 0,
    val adUnitName: String = "",
    val networkId: Int = 0
) {
    /**
     * Only type 1 counts, so models of type TIMEOUT (3) or NON_TRADITIONAL (4) return false.
     */
    fun isProgrammatic(): Boolean = type == PROGRAMMATIC

    companion object {
        const val TRADITIONAL = 0
        const val PROGRAMMATIC = 1

        /** A network that did not answer before its timeout. */
        const val TIMEOUT = 3
        const val NON_TRADITIONAL = 4
    }
}
