/*
 * The causes of a screenshot, each with the string the event reports.
 */
package mediation.adapters

/** What made the SDK take an ad's screenshot, as the screenshot event reports it. */
enum class ScreenshotTrigger(val value: String) {
    CLICK("click"),
    IMPRESSION("impression")
}
