/*
 * Records, per ad type, a variation id and a JSON metadata string for the ad that GamInterceptor
 * holds for an activity, reading both by reflection. It does nothing when interception is off,
 * when no ad is stored, or when the variation id cannot be read.
 */
package mediation.adapters

import android.app.Activity
import android.util.Log
import com.fyber.fairbid.internal.Constants
import org.json.JSONObject

class StoreMetadataCallback(val adType: Constants.AdType) : (Activity) -> Unit {
    override fun invoke(activity: Activity) {
        if (!GamInterceptor.config.isEnabled.value) {
            return
        }
        val uncastedStoredAd = GamInterceptor.findAd(activity) ?: return
        // A reflection failure and a null value both end the call, so nothing is stored without a
        // variation id.
        val variationId = runCatching {
            ReflectionHelper.getFieldValue("v", uncastedStoredAd) as String?
        }.onFailure {
            if (DebugConfig.isLoggingEnabled) {
                Log.e("Snoopy", "GAMInterceptor - Impossible to extract data from ad", it)
            }
        }.getOrNull() ?: return

        // The ad is looked up again. If it is gone by now, an empty string is stored as the
        // metadata.
        val storedAd = GamInterceptor.findAd(activity)
        val metadata = if (storedAd == null) {
            ""
        } else {
            // A failed or null lookup falls back to an empty JSONObject, so the extra key below
            // can still be written.
            val payload = runCatching {
                ReflectionHelper.getFieldValue(
                    "d",
                    ReflectionHelper.getFieldValue(
                        "s",
                        ReflectionHelper.getFieldValue("d", GamInterceptor.getAdObject(storedAd))
                    )
                ) as JSONObject?
            }.onFailure {
                if (DebugConfig.isLoggingEnabled) {
                    Log.e("Snoopy", "GAMInterceptor - Impossible to extract data from ad", it)
                }
            }.getOrDefault(JSONObject()) ?: JSONObject()
            val adInstanceMetadata = runCatching {
                ReflectionHelper.getFieldValue(
                    "B",
                    ReflectionHelper.getFieldValue("d", GamInterceptor.getAdObject(storedAd))
                ) as String?
            }.onFailure {
                if (DebugConfig.isLoggingEnabled) {
                    Log.e("Snoopy", "GAMInterceptor - Impossible to extract data from ad", it)
                }
            }.getOrNull()
            // org.json removes the key when the value is null, so an unreadable instance value
            // leaves the payload without it.
            payload.put("ad_instance_metadata", adInstanceMetadata)
            payload.toString()
        }
        GamInterceptor.storeMetadataForInstance(
            adType,
            variationId,
            metadata
        )
    }
}
