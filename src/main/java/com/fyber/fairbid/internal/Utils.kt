/*
 * Gathers device, reflection, version, digest, locale and JSON helpers. The instance methods read
 * Build fields, while the companion's static helpers take all their inputs as arguments. Clock
 * lets the time source be swapped by overriding currentTimeMillis.
 */
package com.fyber.fairbid.internal

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import mediation.adapters.VersionCheckResult
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

/** Helpers that the SDK's components share. */
class Utils {
    /**
     * Compares the manufacturer name case-insensitively, so any capitalisation matches.
     */
    fun isRunningOnAmazonDevice(): Boolean = Build.MANUFACTURER.equals("Amazon", ignoreCase = true)

    /**
     * A heuristic over the build fingerprint, model and product strings; any single match counts.
     */
    fun isEmulator(): Boolean = Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator") ||
        Build.MODEL.contains("Emulator") || Build.PRODUCT.contains("sdk")

    /** The clock that the SDK reads. */
    open class Clock {
        // now() goes through this method, so a subclass overriding it also changes every
        // FetchResult.Factory timestamp.
        open fun currentTimeMillis(): Long = System.currentTimeMillis()

        /** The current time in milliseconds. */
        fun now(): Long = currentTimeMillis()
    }

    companion object {
        /** Whether the class is in the app, that is whether a network's SDK is integrated. */
        @JvmStatic
        fun classExists(className: String): Boolean = try {
            // Class.forName also initialises the class. Only ClassNotFoundException becomes false;
            // other linkage errors propagate.
            Class.forName(className)
            true
        } catch (e: ClassNotFoundException) {
            false
        }

        /** Whether the version is the minimum or above, number by number; UNDEFINED when a part is no number. */
        @JvmStatic
        fun isSemVersionEqualOrGreaterThan(version: String, minimum: String): VersionCheckResult {
            val have = version.split('.')
            val need = minimum.split('.')
            // Missing parts count as 0. "1.2" against "1.2.0" is TRUE, "1.10" against "1.9" is
            // TRUE since 10 > 9, and "1.2" against "1.3" is FALSE.
            for (i in 0 until maxOf(have.size, need.size)) {
                // A non-number gives UNDEFINED only if it is reached before a difference: "2.x"
                // against "1.0" is already TRUE at the first part.
                val h = have.getOrElse(i) { "0" }.toIntOrNull() ?: return VersionCheckResult.UNDEFINED
                val n = need.getOrElse(i) { "0" }.toIntOrNull() ?: return VersionCheckResult.UNDEFINED
                if (h != n) return if (h > n) VersionCheckResult.TRUE else VersionCheckResult.FALSE
            }
            return VersionCheckResult.TRUE
        }

        /** A static field's value read at run time, so that the compiler can't inline a constant; the fallback when absent. */
        @JvmStatic
        fun getValueWithoutInlining(className: String, fieldName: String, fallback: String): String = try {
            // getField finds only public fields, and get(null) reads a static value; a null value
            // also yields the fallback.
            Class.forName(className).getField(fieldName).get(null)?.toString() ?: fallback
        } catch (e: ReflectiveOperationException) {
            fallback
        }

        /** The text's digest with the algorithm (for example "SHA512"), in lowercase hex. */
        @JvmStatic
        fun generateDigestForString(text: String, algorithm: String): String =
            java.security.MessageDigest.getInstance(algorithm).digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

        @JvmStatic
        fun getAppName(context: Context): String = context.applicationInfo.loadLabel(context.packageManager).toString()

        /** The country of the mobile network, else of the locale. */
        @JvmStatic
        fun getCountryIso(context: Context): String {
            val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            // The telephony code is used only when it is non-empty; with neither source the result
            // is empty. Letter case is passed through as each source gives it.
            return telephony?.networkCountryIso?.takeIf { it.isNotEmpty() } ?: getLocale(context)?.country ?: ""
        }

        @JvmStatic
        fun getLocale(context: Context): Locale? = context.resources.configuration.locales.get(0)

        /** The JSON object's values by key, nested objects and arrays as maps and lists. */
        @JvmStatic
        fun createMapFromJsonObject(json: JSONObject?): Map<String, Any> {
            val map = LinkedHashMap<String, Any>()
            // JSONObject.NULL values are dropped, here and inside arrays.
            // {"a":1,"b":null,"c":[null,{"d":2}]} becomes {a=1, c=[{d=2}]}, and a null object
            // gives an empty map.
            json?.keys()?.forEach { key -> toPlain(json.get(key))?.let { map[key] = it } }
            return map
        }

        private fun toPlain(value: Any?): Any? = when (value) {
            is JSONObject -> createMapFromJsonObject(value)
            is JSONArray -> (0 until value.length()).mapNotNull { toPlain(value.get(it)) }
            JSONObject.NULL -> null
            else -> value
        }

        /** Whether the app's manifest declares the activity. */
        @JvmStatic
        fun activityExistsInPackage(activity: Activity, activityClass: Class<out Activity>): Boolean =
            try {
                // Matches the fully qualified class name against the manifest's activities. An app
                // that declares none gives an empty list and so false.
                activity.packageManager.getPackageInfo(activity.packageName, PackageManager.GET_ACTIVITIES)
                    .activities.orEmpty().any { it.name == activityClass.name }
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
    }
}
