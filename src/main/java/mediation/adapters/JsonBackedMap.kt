/*
 * Turns a JSON object keyed by instance id into an AuctionConfig whose entries are InstanceConfig
 * values, with the given default provider as fallback.
 */
package mediation.adapters

import org.json.JSONObject

internal class JsonBackedMap(
    source: JSONObject?,
    defaultValueProvider: DefaultValueProvider
) :
    AuctionConfig() {

    companion object Factory {
        @JvmStatic
        fun create(
            source: JSONObject?,
            defaultValueProvider: DefaultValueProvider
        ): JsonBackedMap {
            return JsonBackedMap(source, defaultValueProvider)
        }
    }

    init {
        setDefaultValueProvider(defaultValueProvider)

        // A null source yields an empty map. A value that is not a JSON object makes getJSONObject
        // throw, which aborts construction.
        source?.apply {
            keys()?.forEach { instanceId ->
                put(instanceId, InstanceConfig.Factory.create(getJSONObject(instanceId)))
            }
        }
    }

}
