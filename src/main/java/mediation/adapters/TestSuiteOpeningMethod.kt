/*
 * The ways the test suite opens, each with the string reported.
 */
package mediation.adapters

/** How the test suite was opened: by the app's call or from the issues popup. */
enum class TestSuiteOpeningMethod(val value: String) {
    API("api"),
    POPUP("popup")
}
