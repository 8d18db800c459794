/*
 * Builds the offer-wall screen in code as a vertical layout. It shows a title, the app id and user
 * id taken from the intent extras, and a close button that finishes the activity.
 */
package com.fyber.ads.ofw

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.fyber.fairbid.sdk.R

/** The offer-wall screen for an app id and user; its close button closes it. */
class OfferWallActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        layout.addView(TextView(this).apply { setText(R.string.fb_ofw_title) })
        layout.addView(TextView(this).apply {
            text = getString(R.string.fb_ofw_app_id, intent.getStringExtra(EXTRA_APP_ID))
        })
        layout.addView(TextView(this).apply {
            // A missing user id shows as an empty value in its text line.
            text = getString(R.string.fb_ofw_user_id, intent.getStringExtra(EXTRA_USER_ID) ?: "")
        })
        layout.addView(Button(this).apply {
            setText(R.string.fb_ofw_close)
            setOnClickListener { finish() }
        })
        setContentView(layout)
    }

    companion object {
        /**
         * The keys of the intent extras; onCreate reads only the app id and the user id.
         */
        const val EXTRA_APP_ID = "app_id"
        const val EXTRA_USER_ID = "user_id"
        const val EXTRA_PLACEMENT_ID = "placement_id"
    }
}
