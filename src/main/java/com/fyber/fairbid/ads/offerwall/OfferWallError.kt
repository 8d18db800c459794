/*
 * Gives each offer wall show failure a readable description.
 */
package com.fyber.fairbid.ads.offerwall

/** Why the offer wall could not be shown. */
enum class OfferWallError(val description: String) {
    NOT_STARTED("The offer wall was not started"),
    SHOW_FAILED("The offer wall screen could not be opened");

    /**
     * Prints the name with its description, for example "NOT_STARTED: The offer wall was not
     * started".
     */
    override fun toString(): String = "$name: $description"
}
