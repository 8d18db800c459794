/*
 * Maps the canonical network names that the config uses to the names shown to people, and finds a
 * network by its config name.
 */
package com.fyber.fairbid.mediation

/** The ad networks that the SDK mediates, by the canonical name that the config uses. */
enum class Network(val canonicalName: String, val marketingName: String) {
    ADMOB("admob", "AdMob"),
    GAM("gam", "Google Ad Manager"),
    AMAZON("amazon", "Amazon"),
    APPLOVIN("applovin", "AppLovin"),
    CHARTBOOST("chartboost", "Chartboost"),
    INMOBI("inmobi", "InMobi"),
    IRONSOURCE("ironsource", "ironSource"),
    META("meta", "Meta Audience Network"),
    MYTARGET("mytarget", "myTarget"),
    OGURY("ogury", "Ogury"),
    PANGLE("pangle", "Pangle"),
    UNITYADS("unityads", "Unity Ads"),
    VERVE("verve", "Verve"),
    VUNGLE("vungle", "Liftoff Monetize"),
    MINTEGRAL("mintegral", "Mintegral"),
    ADCOLONY("adcolony", "AdColony"),
    HYPRMX("hyprmx", "HyprMX"),
    FYBERMARKETPLACE("fyber_marketplace", "DT Exchange");

    companion object {
        /**
         * Matches ignoring case, so "ADMOB" finds the same entry as "admob"; a null or unknown
         * name gives null.
         */
        @JvmStatic
        fun fromCanonicalName(name: String?): Network? = values().firstOrNull { it.canonicalName.equals(name, true) }
    }
}
