/*
 * Starts the SDK once per process and later starts only log. The first start records the app id,
 * puts a crash handler in front of the existing default one, hands the activity to the shared
 * services and runs mediation start. The test suite opens independently of start, through the
 * launcher.
 */
package com.fyber

import android.app.Activity
import com.fyber.fairbid.internal.Logger
import mediation.adapters.MediationStarter
import mediation.adapters.ServiceLocator
import mediation.adapters.TestSuiteLauncher
import mediation.adapters.TestSuiteOpeningMethod
import mediation.adapters.UncaughtExceptionHandlerWrapper

/** The SDK's entry: start it with the app id, and open its test suite. */
object FairBid {
    /**
     * Keeps the app id, installs the crash reporter, gives the activity to the SDK's services and
     * starts mediation; a second start does nothing.
     */
    @JvmStatic
    fun start(appId: String, activity: Activity) {
        if (StartState.isStarted()) {
            Logger.debug("FairBid - already started")
            return
        }
        Logger.debug("FairBid - starting with the app id $appId")
        StartState.markStarted(appId)
        // The current default handler is handed to the wrapper that replaces it.
        Thread.setDefaultUncaughtExceptionHandler(UncaughtExceptionHandlerWrapper(Thread.getDefaultUncaughtExceptionHandler()))
        ServiceLocator.contextReference.setActivity(activity)
        // The starter is built with the mediation manager and invoked at once.
        MediationStarter(ServiceLocator.mediationManager)()
    }

    @JvmStatic
    fun showTestSuite(activity: Activity) {
        TestSuiteLauncher.openTestSuite(activity, TestSuiteOpeningMethod.API)
    }
}
