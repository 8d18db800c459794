package mediation.adapters

/** An adapter as the reports describe it before the start is known. */
data class AdapterInfoNotStarted(
    val adTypes: List<String>,
    val programmaticAdTypes: List<String>?,
    val isHealthy: Boolean,
    val errorStatus: String?,
    val marketplaces: List<String>,
    val versions: List<String>,
    val canonicalName: String,
    val hasNoErrors: Boolean,
    val isCleartextAllowed: Boolean,
    val marketingVersion: String,
    val formatsWithClickability: List<String>,
    val formatsWithScreenshots: List<String>,
    val biddingInfo: List<String>,
    val adTransparencyEnabled: Boolean
)
