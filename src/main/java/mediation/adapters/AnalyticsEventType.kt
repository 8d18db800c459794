package mediation.adapters

/** The kinds of SDK event, by their ids on the backend. */
enum class AnalyticsEventType(val id: Int) {
    SDK_START(1000),
    SDK_CRASH(1001)
}
