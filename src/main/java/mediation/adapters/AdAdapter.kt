/*
 * Callbacks that a network's listener calls as its full-screen ad loads, opens, is clicked,
 * rewards and closes, plus stop to release the ad.
 */
package mediation.adapters

/** A full-screen ad that its network's listener drives through the load and the show. */
interface AdAdapter {
    fun onLoaded()

    fun onLoadFailed()

    fun onOpened()

    fun onImpression()

    fun onClicked()

    fun onRewarded()

    fun onClosed()

    /** Lets go of the network's ad; the ad is no longer available. */
    fun stop()
}
