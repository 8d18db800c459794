package mediation.adapters

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.widget.Toast

import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.sdk.testsuite.bus.EventBus
import com.fyber.fairbid.sdk.testsuite.views.TestSuiteActivity
import kotlin.properties.Delegates
import kotlin.reflect.KProperty

class TestSuiteLauncher(
    val advertisingId: AdvertisingId
) {

    var openedListener: ((Boolean) -> Unit)? = null
    var eventCallback: Handler.Callback? = null

    var testSuiteOpenedState: Boolean
            by Delegates.observable(false) { _: KProperty<*>, _: Boolean, newValue: Boolean ->
                openedListener?.invoke(newValue)
            }

    /**
     * Displays a popup to the user with a summary of the Mediation Test Analysis, if a popup
     * hasn't been presented previously.
     *
     * @param activity the Activity to present the FairBid Test Suite
     * @param config MediationConfig that contains a boolean if testSuite popup is enabled
     */
    fun showPopupIfNeeded(activity: Activity, config: MediationConfig) {

        // Without an analysis there is nothing to summarise, so no popup is shown.
        val analysis = ServiceLocator.adapterStatusRepository.mediationAnalysis
        if (analysis == null) {
            Logger.warn("TestSuiteUtils - unable to show the popup dialog: mediation analysis is null")
            return
        }

        // Get mediation issues count
        val networksWithIssues = countIssues(analysis)

        // Check if the app id is missing
        val appId = com.fyber.StartState.getAppId()
        val appIsNull = appId.isNullOrEmpty()

        // Defines the OnClickListener for the popup dialog's buttons
        val tsStore = TestSuiteStore(activity.applicationContext, advertisingId)
        // One listener serves all three buttons. Positive opens the suite, neutral persists the
        // dismissal, and negative only closes. Every path then dismisses the dialog and drops the
        // event callback.
        val popupHandler = DialogInterface.OnClickListener { dialog, button ->
            when (button) {
                DialogInterface.BUTTON_POSITIVE -> openTestSuite(activity, TestSuiteOpeningMethod.POPUP)
                DialogInterface.BUTTON_NEUTRAL -> tsStore.dismissForever()
                DialogInterface.BUTTON_NEGATIVE -> {
                }
            }
            dialog.dismiss()

            // Unregister from event after used
            eventCallback?.also { callback ->
                EventBus.unregisterReceiver(1, callback)
            }
        }

        // Check if the popup dialog hasn't been presented before
        val isTestSuitePopupEnabled = config.isTestSuitePopupEnabled
        // Shown only when all of these hold: the config enables it, there is something to report
        // (a network issue or a missing app id), the stored "was_displayed" flag is false (a
        // missing flag counts as false), and AdvertisingIdReader allows it for this activity.
        val shouldShowTestSuitePopup = isTestSuitePopupEnabled
            && (networksWithIssues > 0 || appIsNull)
            && !tsStore.preferences.getBoolean("was_displayed", false)
            && AdvertisingIdReader.isAllowed(activity)

        // Shows a popup with a summary of the analysis if it should be shown
        if (shouldShowTestSuitePopup) {

            // Built in two steps. The app-id notice comes first, followed by a blank line. The
            // network summary follows, formatted with the issue count and the total number of
            // analysed networks.
            val testSuitePopupMessage = "".let {
                if (appIsNull) {
                    it + activity.getString(R.string.fb_ts_plugin_issues_found) + "\n\n"
                } else {
                    it
                }
            }.let {
                if (networksWithIssues > 0) {
                    // Appends a summary of the mediation issues
                    val message = activity.getString(
                        R.string.fb_ts_popup_summary_mediation_issues_found,
                        networksWithIssues,
                        analysis.networks.size
                    )
                    it + message
                } else {
                    it
                }
            }

            val builder = AlertDialog.Builder(activity)
                .setTitle(R.string.fb_ts_popup_title)
                .setMessage(testSuitePopupMessage)
                .setPositiveButton(R.string.fb_ts_popup_button_test_suite, popupHandler)
                .setNeutralButton(
                    R.string.fb_ts_popup_button_dismiss_forever,
                    popupHandler
                )
                .setNegativeButton(
                    R.string.fb_ts_popup_button_dismiss,
                    popupHandler
                )
            // The builder is prepared on the calling thread. Only show() is posted to the UI
            // thread, because a dialog must be shown there.
            activity.runOnUiThread {
                builder.show()
            }
        }
    }

    companion object {

        /**
         * Opens the Test Suite if the SDK has been started.
         * @param openingMethod method that was used to open the Test Suite
         */
        fun openTestSuite(activity: Activity, openingMethod: TestSuiteOpeningMethod) {
            // The checks run in order: a missing manifest entry is reported first, then an SDK
            // that has not started. Only then is the activity launched.
            if (!Utils.activityExistsInPackage(
                    activity,
                    TestSuiteActivity::class.java
                )
            ) {
                Logger.error("You need to add the test activity manifest to your AndroidManifest.xml: <activity android:name=\"com.fyber.fairbid.sdk.testsuite.views.TestSuiteActivity\" />")
            } else if (!com.fyber.StartState.isStarted()) {
                Logger.warn("You need to start the SDK before presenting the Test Suite")
                // A Toast must be shown on the UI thread, and this method may be called from any
                // thread.
                activity.runOnUiThread {
                    Toast.makeText(
                        activity,
                        "You need to start the SDK before presenting the Test Suite",
                        Toast.LENGTH_LONG
                    ).show()
                }
            } else {
                val intent = Intent(activity, TestSuiteActivity::class.java)
                // The opening method is passed as its value, not as the enum itself.
                intent.putExtra("opening_method", openingMethod.value)
                activity.startActivity(intent)
            }
        }
    }
}
