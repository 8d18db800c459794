/*
 * Helpers for the test suite's main screen. countIssues counts unhealthy networks, and
 * updateStatusView uses that count to paint the status frame green or red, with a matching icon,
 * title and summary. updatePlacementsView only restyles the placements frame. When isMrec is set,
 * both view updaters hide the back and close buttons, add a 20dp start and left margin to a
 * header, and set a minimum height from a dimension resource. The JvmName annotation lets Java
 * call these top-level functions as static methods of MediationStatusViews.
 */
@file:JvmName("MediationStatusViews")

package mediation.adapters

import android.os.Build
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.fyber.PluginInfo
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.sdk.R

/**
 * Counts the number of mediation networks with issues.
 *
 * Note: when exactly one AdMob/GAM network is active but not verified, it is not counted as an issue.
 *
 * @return The number of mediation networks with actual issues present
 */
fun countIssues(mediationSuite: RelevantNetworks): Int {
    // Starts from every network whose isHealthy() returns false.
    val issues = mediationSuite.networks.count { !it.isHealthy() }

    // Only entries whose network is ADMOB or GAM are checked for the exception below.
    val gamNetworks =
        mediationSuite.networks.filter { setOf(Network.ADMOB, Network.GAM).contains(it.network) }
    val possibleAdmobIssues = gamNetworks.filter { it.isActive && !it.isVerified }

    // Example: with ADMOB active and unverified and GAM verified, the list has one entry and one
    // issue is removed. With both active and unverified, the size is 2 and nothing is removed.
    return if (possibleAdmobIssues.size == 1) issues - 1 else issues
}

/**
 * Update the status view
 */
fun updateStatusView(statusView: View, isMrec: Boolean) {
    val context = statusView.context
    val statusFrame = statusView.findViewById<View>(R.id.TestSuite_StatusFrame)

    if (isMrec) {
        // Hide buttons
        statusFrame.findViewById<View>(R.id.TestSuite_CloseImageButton).visibility = View.GONE
        statusFrame.findViewById<View>(R.id.back).visibility = View.GONE

        // A little more padding
        val paddingView =
            statusFrame.findViewById<TextView>(R.id.TestSuite_StatusMediationHeader)
        val layoutParams: RelativeLayout.LayoutParams =
            paddingView.layoutParams as RelativeLayout.LayoutParams
        // Converts 20dp to whole pixels with the screen density, truncating the result. At density
        // 2.0 this gives 40 px.
        val margin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            20f,
            context.resources.displayMetrics
        ).toInt()

        // If supported, set the margin start
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutParams.marginStart = margin
        }
        // Set the regular left margin
        layoutParams.leftMargin = margin

        val minimumHeightPixels = statusFrame.resources.getDimension(
            R.dimen.fb_ts_main_screen_entries_height
        ).toInt()

        statusFrame.minimumHeight = minimumHeightPixels
    }

    val statusIconView = statusView.findViewById<ImageView>(R.id.TestSuite_StatusIcon)
    val summaryLabelView = statusView.findViewById<TextView>(R.id.TestSuite_MediationSummaryLabel)
    val titleLabelView = statusView.findViewById<TextView>(R.id.TestSuite_TitleLabel)
    val statusHeaderView = statusView.findViewById<TextView>(R.id.TestSuite_StatusMediationHeader)
    val backButton = statusView.findViewById<ImageView>(R.id.back)
    val closeButton = statusView.findViewById<ImageView>(R.id.TestSuite_CloseImageButton)

    // Be sure to have the mediation analysis
    val mediationSuite = ServiceLocator.adapterStatusRepository.mediationAnalysis
    // The MREC layout changes above happen before this check, so they stay applied even when the
    // method returns here without setting any text or colors.
    if (mediationSuite == null) {
        Logger.warn("MediationOverviewStatusView - unable to set up the view correctly: mediation analysis is null")
        return
    }

    // Compute if something is wrong
    val issues = countIssues(mediationSuite)
    val pluginName = PluginInfo.getPluginName()
    val hasPluginName = !pluginName.isNullOrEmpty()

    // Green needs zero counted issues and a non-empty plugin name. Either a counted issue or a
    // missing plugin name gives the red state.
    val isHappyState = issues <= 0 && hasPluginName
    if (isHappyState) {
        // Happy and green
        statusFrame.setBackgroundResource(if (isMrec) R.drawable.fb_ts_happy else R.color.fb_ts_happy)
        statusIconView.setImageResource(R.drawable.fb_ic_smiley_happy)
        titleLabelView.setText(R.string.fb_ts_mediation_status_happy)
        summaryLabelView.setText(R.string.fb_ts_mediation_summary_happy)
    } else {
        // Sad and red
        statusFrame.setBackgroundResource(if (isMrec) R.drawable.fb_ts_sad else R.color.fb_ts_sad_background)
        statusIconView.setImageResource(R.drawable.fb_ic_smiley_sad)
        titleLabelView.setText(R.string.fb_ts_mediation_status_sad)
        // The MREC summary uses its own main-screen hint string instead of the full-screen one.
        val body = if (isMrec) {
            R.string.fb_ts_mediation_summary_sad_main_screen_hint
        } else {
            R.string.fb_ts_mediation_summary_sad
        }
        var message = ""
        // Without a plugin name, add a hint about plugin issues
        if (!hasPluginName) {
            message += context.getString(R.string.fb_ts_plugin_issues_found) + "\n\n"
        }
        // The body is formatted with the issue count and the total network count, for example 2 of
        // 7. When red comes only from the missing plugin name, the body is left out and only the
        // plugin hint is shown.
        message += if (issues > 0) {
            context.getString(
                body,
                issues,
                mediationSuite.networks.size
            )
        } else ""
        summaryLabelView.setText(message)

        // Only the red branch recolors the title, summary and header text and tints the back and
        // close icons. The green branch sets no colors, so these views keep their current colors.
        val redColor = ResourcesCompat.getColor(statusView.resources, R.color.fb_ts_sad_stroke, null)
        listOf(titleLabelView, summaryLabelView, statusHeaderView).forEach { it.setTextColor(redColor) }
        listOf(backButton, closeButton).forEach { it.setColorFilter(redColor) }
    }
}

/**
 * Update the placements view
 */
fun updatePlacementsView(placementsView: View, isMrec: Boolean) {
    // Does nothing unless isMrec is set. It then applies the same MREC styling as updateStatusView
    // to the placements frame and adds its own placements background drawable.
    if (isMrec) {
        val placementsFrame = placementsView.findViewById<View>(R.id.TestSuite_Placements)
        placementsFrame.setBackgroundResource(R.drawable.fb_ts_placements)

        // Hide buttons
        placementsFrame.findViewById<View>(R.id.TestSuite_CloseImageButton).visibility = View.GONE
        placementsFrame.findViewById<View>(R.id.back).visibility = View.GONE

        // A little more padding
        val paddingView = placementsFrame.findViewById<TextView>(R.id.placements_header)
        val layoutParams: RelativeLayout.LayoutParams =
            paddingView.layoutParams as RelativeLayout.LayoutParams
        // Converts 20dp to pixels using the header's own context.
        val margin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            20f,
            paddingView.context.resources.displayMetrics
        ).toInt()

        // If supported, set the margin start
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutParams.marginStart = margin
        }
        // Set the regular left margin
        layoutParams.leftMargin = margin

        val minimumHeightPixels = placementsFrame.resources.getDimension(
            R.dimen.fb_ts_main_screen_entries_height
        ).toInt()

        placementsFrame.minimumHeight = minimumHeightPixels
    }
}
