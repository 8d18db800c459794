/*
 * Shows the test suite. On creation it sets the launcher's opened flag and, on a first start only,
 * puts the main fragment in the frame. Back pops pushed fragments before leaving, and destruction
 * clears the flag.
 */
package com.fyber.fairbid.sdk.testsuite.views

import android.app.Activity
import android.os.Bundle
import com.fyber.fairbid.sdk.R
import mediation.adapters.ServiceLocator
import mediation.adapters.TestSuiteMainFragment

/**
 * The test suite's screen; its fragments go in the fragment frame, the main one first, given the app
 * id that start kept. While it is open, the launcher knows the test suite is open.
 */
class TestSuiteActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fb_activity_test_suite)
        ServiceLocator.testSuiteLauncher.testSuiteOpenedState = true
        // A recreated activity skips this, because the fragment manager restores its fragments
        // from the saved state.
        if (savedInstanceState == null) {
            val main = TestSuiteMainFragment()
            // The app id is read from the start state at creation time and passed as the FB_APPID
            // argument.
            main.arguments = Bundle().apply { putString("FB_APPID", com.fyber.StartState.getAppId()) }
            // replace without addToBackStack leaves the back stack empty, so back on the main
            // fragment finishes the activity.
            fragmentManager.beginTransaction().replace(R.id.fragment_frame, main).commit()
        }
    }

    /** Back leaves a networks or placements screen for the main one, and the main one closes the test suite. */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (fragmentManager.backStackEntryCount > 0) fragmentManager.popBackStack() else super.onBackPressed()
    }

    override fun onDestroy() {
        // Runs on every destruction, configuration changes included; onCreate sets the flag again
        // when the activity is recreated.
        ServiceLocator.testSuiteLauncher.testSuiteOpenedState = false
        super.onDestroy()
    }
}
