package mediation.adapters

/** Whether the network SDK's version is below the adapter's minimum, or can't be told. */
enum class VersionCheckResult { TRUE, FALSE, UNDEFINED }
