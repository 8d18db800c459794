package mediation.adapters

import android.os.Build

/** Whether the device runs at least the Android API level that a network's SDK needs. */
class MinimumOsCheck(private val minimumApiLevel: Int) {
    val isMet: Boolean get() = Build.VERSION.SDK_INT >= minimumApiLevel
}
