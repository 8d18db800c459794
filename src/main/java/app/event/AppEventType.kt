/*
 * Classifies raw event-type strings into three app event kinds.
 */
package app.event

enum class AppEventType {
    MOBILE_APP_INSTALL,
    CUSTOM,
    OTHER;

    companion object {
        fun fromRawValue(rawValue: String): AppEventType {
            // Matching is exact and case-sensitive, so any unmatched string, including an empty
            // one, yields OTHER.
            return when (rawValue) {
                "MOBILE_APP_INSTALL" -> MOBILE_APP_INSTALL
                "CUSTOM_APP_EVENTS" -> CUSTOM
                else -> OTHER
            }
        }
    }
}
