package mediation.adapters

import android.content.Context

/** Ad-related information about the device. */
class AdInfo(val context: Context?)
