/*
 * Finds AdMob's full-screen ad inside a shown activity through GamInterceptor and reads its fields
 * by reflection. From them it captures the ad unit id and a JSON creative description, and keeps
 * them in its own MetadataStore. processAdActivity must run before getMetadataForInstance for the
 * same ad unit and ad type, because a request only consumes what was already stored under that
 * pair.
 */
package com.fyber.fairbid.adtransparency.interceptors.admob

import android.app.Activity
import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.adtransparency.interceptors.MetadataProvider
import com.fyber.fairbid.adtransparency.interceptors.MetadataStore
import com.fyber.fairbid.internal.Constants.AdType
import mediation.adapters.GamInterceptor
import mediation.adapters.ReflectionHelper
import org.json.JSONObject

/** Ad transparency for AdMob: tells the ad type of a shown AdMob ad activity, and keeps the metadata captured from it by ad unit. */
object AdMobInterceptor : AbstractInterceptor(), MetadataProvider {
    private val store = MetadataStore()

    /** The type of the ad that the activity shows, UNKNOWN for another format, or null when it shows no Google ad. */
    fun getAdTypeFromActivity(activity: Activity): AdType? {
        val ad = GamInterceptor.findAd(activity) ?: return null
        // Maps the format string of the ad's inner object: "interstitial_mb" gives INTERSTITIAL,
        // "reward_mb" gives REWARDED, and any other string gives UNKNOWN.
        return when (GamInterceptor.getAdFormat(GamInterceptor.getAdObject(ad))) {
            "interstitial_mb" -> AdType.INTERSTITIAL
            "reward_mb" -> AdType.REWARDED
            else -> AdType.UNKNOWN
        }
    }

    /** Stores the creative's JSON metadata of the ad that the activity shows, under its ad unit id; nothing without one. */
    fun processAdActivity(activity: Activity, adType: AdType) {
        val ad = GamInterceptor.findAd(activity) ?: return
        // The fields of both the ad and its inner ad object are searched, with the ad's own values
        // first.
        val values = ReflectionHelper.getFieldValues(ad) + ReflectionHelper.getFieldValues(GamInterceptor.getAdObject(ad))
        // The ad unit id is recognised by its prefix alone, and the first matching string wins.
        val adUnitId = values.filterIsInstance<String>().firstOrNull { it.startsWith("ca-app-pub-") } ?: return
        // With no JSONObject field, the stored metadata is the empty object "{}".
        val metadata = values.filterIsInstance<JSONObject>().firstOrNull() ?: JSONObject()
        store.storeMetadataForInstance(adType, adUnitId, metadata.toString())
    }

    override fun getMetadataForInstance(adType: AdType, instanceId: String, callback: MetadataStore.MetadataCallback) =
        store.getMetadataForInstance(adType, instanceId, callback)
}
