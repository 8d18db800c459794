/*
 * Checks that fromRawValue matches only exact, case-sensitive raw values; a prefix such as
 * "CUSTOM" or a lower-case name both give OTHER.
 */
package app.event

import org.junit.Assert.assertEquals
import org.junit.Test

class AppEventTypeTest {
    @Test
    fun onlyTheTwoExactRawValuesMatchAndEverythingElseIsOther() {
        assertEquals(AppEventType.MOBILE_APP_INSTALL, AppEventType.fromRawValue("MOBILE_APP_INSTALL"))
        assertEquals(AppEventType.CUSTOM, AppEventType.fromRawValue("CUSTOM_APP_EVENTS"))
        assertEquals(AppEventType.OTHER, AppEventType.fromRawValue("CUSTOM"))
        assertEquals(AppEventType.OTHER, AppEventType.fromRawValue("mobile_app_install"))
    }
}
