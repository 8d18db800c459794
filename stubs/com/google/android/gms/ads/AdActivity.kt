// Stand-in for the Google Mobile Ads SDK (an ad service that is not available here): only the members that the project calls.
package com.google.android.gms.ads

import android.app.Activity

/** Looked up by class name by the callers (SDK presence and ad-activity checks); the stand-in shows no screen. */
class AdActivity : Activity()
