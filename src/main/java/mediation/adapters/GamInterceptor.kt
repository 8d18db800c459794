/*
 * A singleton that pulls Google ad objects out of activities and stored ads by reflection, picking
 * the first non-null field value whose class is under com.google.android.gms., and reads an ad's
 * format from its string fields. It also hands the storing and reading of Ad Manager metadata, per
 * ad type and instance, to a single MetadataStore.
 */
package mediation.adapters

import android.app.Activity
import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.adtransparency.interceptors.MetadataProvider
import com.fyber.fairbid.adtransparency.interceptors.MetadataStore
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.Network

/** Ad transparency for the Google ads: finds the ad behind a shown Google ad activity, and keeps the Ad Manager metadata captured from it. */
object GamInterceptor : AbstractInterceptor(), MetadataProvider {
    /**
     * A single store for all ad types and instances, living as long as this object does.
     */
    private val store = MetadataStore()

    /** Whether capture is on: the config asks for the metadata of an Ad Manager ad format. */
    object config {
        // The getter runs on every access and lazyOf wraps a value already computed, so the config
        // is checked again each time isEnabled is read.
        val isEnabled: Lazy<Boolean>
            get() = lazyOf(Constants.AdType.values().any { AdTransparencyConfigs.metadata.forNetworkAndFormat(Network.GAM, it) })
    }

    /** The Google ad that the activity shows: the first of its fields that holds a Google ads object, or null. */
    fun findAd(activity: Activity): Any? = googleValues(activity).firstOrNull()

    /** The ad object inside a stored ad: the first Google ads object among its fields. */
    fun getAdObject(storedAd: Any): Any? = googleValues(storedAd).firstOrNull()

    /** The format that the ad object carries, such as "interstitial_mb" or "reward_mb", or null. */
    fun getAdFormat(adObject: Any?): String? =
        ReflectionHelper.getFieldValues(adObject).filterIsInstance<String>().firstOrNull { it.endsWith("_mb") }

    fun storeMetadataForInstance(adType: Constants.AdType, instanceId: String, metadata: String) =
        store.storeMetadataForInstance(adType, instanceId, metadata)

    override fun getMetadataForInstance(adType: Constants.AdType, instanceId: String, callback: MetadataStore.MetadataCallback) =
        store.getMetadataForInstance(adType, instanceId, callback)

    /**
     * The order of the fields is whatever ReflectionHelper returns, so "first" depends on it; null
     * values are dropped before the package check.
     */
    private fun googleValues(obj: Any) =
        ReflectionHelper.getFieldValues(obj).filterNotNull().filter { it.javaClass.name.startsWith("com.google.android.gms.") }
}
