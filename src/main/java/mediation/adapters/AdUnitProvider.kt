package mediation.adapters

/** Gives the ad unit of each ad type. */
interface AdUnitProvider {
    fun banner(): AdUnit

    fun rewarded(): AdUnit

    fun interstitial(): AdUnit
}
