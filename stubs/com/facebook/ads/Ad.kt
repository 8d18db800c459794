// Stand-in for the Meta Audience Network SDK (an ad service that is not available here): only the members that the project calls.
package com.facebook.ads

/** Common type of the ad objects handed to listeners. */
interface Ad {
    val placementId: String
}
