/*
 * Converts maps and collections into org.json values and builds one report entry per network
 * adapter. buildAdapterInfos looks up each adapter's status by marketing name and drops adapters
 * that have none. For each remaining adapter it collects ad-format codes whose transparency
 * metadata and screenshot settings are enabled. It then emits either an AdapterInfo or an
 * AdapterInfoNotStarted, depending on the extended flag. Format codes come from toCode, which
 * accepts only banner, rewarded and interstitial.
 */
package mediation.adapters

import com.fyber.fairbid.http.FairBidHttpUtils
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter
import com.fyber.fairbid.sdk.mediation.data.AdapterStatusRepository
import org.json.JSONArray
import org.json.JSONObject

/**
 * Recurses through nested maps and collections; null becomes JSONObject.NULL and any other value
 * is returned unchanged, so mapOf("a" to listOf(1, null)) yields {"a":[1,null]}.
 */
@Suppress("UNCHECKED_CAST")
fun toJsonValue(value: Any?): Any? {
    return when (value) {
        null -> JSONObject.NULL
        is Map<*, *> -> (value as Map<String, *>).toJson()
        is Collection<*> -> {
            JSONArray().apply {
                value.forEach { put(toJsonValue(it)) }
            }
        }
        else -> value
    }
}

/**
 * Each entry goes through toJsonValue, so a null value is stored as JSONObject.NULL and its key is
 * kept.
 */
fun Map<String, *>.toJson(): JSONObject {
    return JSONObject().apply {
        for ((key, value) in entries) {
            put(key, toJsonValue(value))
        }
    }
}

/**
 * Throws IllegalArgumentException for any ad type other than these three, so callers must pass
 * only reportable formats.
 */
fun Constants.AdType.toCode(): String {
    return when (this) {
        Constants.AdType.BANNER -> "BAN"
        Constants.AdType.REWARDED -> "RW"
        Constants.AdType.INTERSTITIAL -> "INT"
        else -> throw IllegalArgumentException("Unsupported ad format to report: $this")
    }
}

/**
 * One unsupported type in the set makes the whole call throw; codes follow the set's iteration
 * order.
 */
fun Set<Constants.AdType>.toCodes() = map { it.toCode() }

fun buildAdapterInfos(
    networkAdapters: List<NetworkAdapter>?,
    adapterStatusRepository: AdapterStatusRepository,
    extended: Boolean
): List<Any> {

    // A null adapter list yields an empty report, not an error.
    if (networkAdapters == null) return emptyList()

    val allAdTypes = setOf(
        Constants.AdType.INTERSTITIAL,
        Constants.AdType.BANNER,
        Constants.AdType.REWARDED
    )

    // Checked once for the loopback host, and the same flag is shared by every entry.
    val isCleartextAllowed: Boolean = FairBidHttpUtils.isCleartextPermitted("127.0.0.1")

    return networkAdapters.mapNotNull { it ->

        val networkAdapterStatus: AdapterStatus? = adapterStatusRepository.forName(it.marketingName)

        val formatsWithClickability = allAdTypes
            .filter { adType -> AdTransparencyConfigs.metadata.forNetworkAndFormat(it.network, adType) }
            .map { adType -> adType.toCode() }


        val formatsWithScreenshots = allAdTypes
            .filter { adType -> AdTransparencyConfigs.screenshots.forNetworkAndFormat(it.network, adType).enabled }
            .map { adType -> adType.toCode() }

        // Adapters with no status entry are left out of the result.
        if (networkAdapterStatus == null) return@mapNotNull null

        val isProgrammaticNetwork = it is ProgrammaticNetworkAdapter

        if (extended) {
            // An adapter that is not initialized is reported as not started, whatever
            // adapterStarted holds.
            val isStarted = if (it.isInitialized) it.adapterStarted.getOrDefault(false) else false

            // Inside with, issues, errorStatus, allMarketplaces, allVersions, hasErrors,
            // allBiddingInfo and adTransparencyState resolve against the adapter's status.
            with(networkAdapterStatus) {
                AdapterInfo(
                    it.allAdTypeCapabilities.toCodes(),
                    if (isProgrammaticNetwork)
                        it.allProgrammaticAdTypeCapabilities.toCodes() else null,
                    issues.isEmpty(),
                    errorStatus,
                    allMarketplaces,
                    allVersions,
                    it.canonicalName,
                    !hasErrors(),
                    isCleartextAllowed,
                    it.marketingVersionSafely.replace("?", "n/a"),
                    isStarted,
                    formatsWithClickability,
                    formatsWithScreenshots,
                    allBiddingInfo,
                    adTransparencyState().enabled
                )
            }
        } else {
            // Same fields as the extended entry, but without the started flag.
            with(networkAdapterStatus) {
                AdapterInfoNotStarted(
                    it.allAdTypeCapabilities.toCodes(),
                    if (isProgrammaticNetwork)
                        it.allProgrammaticAdTypeCapabilities.toCodes() else null,
                    issues.isEmpty(),
                    errorStatus,
                    allMarketplaces,
                    allVersions,
                    it.canonicalName,
                    !hasErrors(),
                    isCleartextAllowed,
                    it.marketingVersionSafely.replace("?", "n/a"),
                    formatsWithClickability,
                    formatsWithScreenshots,
                    allBiddingInfo,
                    adTransparencyState().enabled
                )
            }
        }
    }
}
