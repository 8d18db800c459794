package mediation.adapters

/** The lowest Android version that the SDK runs on. */
class OsRequirement(val minimumSdkVersion: Int)
