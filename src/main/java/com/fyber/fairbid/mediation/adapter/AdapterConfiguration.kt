/*
 * Wraps one network's JSON entry and rejects it at construction when the name is missing or blank.
 * Key lookups then read the same object. A shared entry holds only the marketplace network's
 * canonical name.
 */
package com.fyber.fairbid.mediation.adapter

import com.fyber.fairbid.mediation.Network
import org.json.JSONException
import org.json.JSONObject

/** A configured network: its canonical name and its credentials and settings, by key. */
class AdapterConfiguration @Throws(AdapterConfigurationError::class, JSONException::class) constructor(private val json: JSONObject) {
    class AdapterConfigurationError(message: String) : Exception(message)

    /**
     * getString throws JSONException when "name" is absent. A present but blank name, such as "
     * ", throws AdapterConfigurationError instead, so every built instance has a non-blank name.
     */
    val canonicalName: String = json.getString("name").also {
        if (it.isBlank()) throw AdapterConfigurationError("A network without a name")
    }

    /** The value of a key, or null when the config lacks it. */
    fun getValue(key: String): String? = if (json.has(key) && !json.isNull(key)) json.optString(key) else null

    /**
     * A key that is absent or JSON null yields fallback. Any other value is returned as optString
     * renders it.
     */
    fun optValue(key: String, fallback: String?): String? = getValue(key) ?: fallback

    companion object {
        /** The exchange's configuration, which is there even when the backend lists it not. */
        @JvmField
        val MARKETPLACE_CONFIGURATION: JSONObject = JSONObject().put("name", Network.FYBERMARKETPLACE.canonicalName)
    }
}
