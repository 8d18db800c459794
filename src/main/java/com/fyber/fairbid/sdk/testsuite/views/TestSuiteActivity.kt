package com.fyber.fairbid.sdk.testsuite.views

import android.app.Activity
import android.os.Bundle
import com.fyber.fairbid.sdk.R

/** The test suite's screen; its fragments go in the fragment frame. */
class TestSuiteActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fb_activity_test_suite)
    }
}
