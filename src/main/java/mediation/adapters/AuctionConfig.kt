/*
 * Keeps a section's settings by key in insertion order, falling back to a provider for absent
 * keys. Since a section is itself a provider, sections can chain, and a read walks down the chain
 * until one section holds the key.
 */
package mediation.adapters

import org.json.JSONObject

/** A config section: values by key, falling back to its default value provider for a key it lacks. */
open class AuctionConfig : DefaultValueProvider {
    class ValidationException(message: String) : Exception(message)

    private val values = LinkedHashMap<String, Any?>()
    private var defaultValueProvider: DefaultValueProvider? = null

    fun setDefaultValueProvider(provider: DefaultValueProvider?) {
        defaultValueProvider = provider
    }

    fun put(key: String, value: Any?) {
        values[key] = value
    }

    /** Copies each value of the JSON object; a null object leaves the section empty. */
    protected fun putAll(json: JSONObject?) {
        json?.keys()?.forEach { put(it, json.opt(it)) }
    }

    /**
     * A key stored as null counts as present, so it hides the fallback.
     */
    fun get(key: String): Any? = if (values.containsKey(key)) values[key] else defaultValueProvider?.getDefaultValue(key)

    /** The value of the key in the default's type, or the default when it lacks the key or holds another type. */
    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(key: String, default: T): T {
        val value = get(key)
        // Numbers convert across kinds, so 2.7 read with default 0 gives 2, while the string "5"
        // is no Number and gives 0.
        return when (default) {
            is Int -> (value as? Number)?.toInt()
            is Long -> (value as? Number)?.toLong()
            is Double -> (value as? Number)?.toDouble()
            is Boolean -> value as? Boolean
            is String -> value?.toString()
            else -> value
        } as T? ?: default
    }

    override fun getDefaultValue(key: String): Any? = get(key)
}
