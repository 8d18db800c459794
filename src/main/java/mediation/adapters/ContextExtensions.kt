/*
 * Looks up the app's own package info, with no flags, to read its versionName.
 */
package mediation.adapters

import android.content.Context
import android.content.pm.PackageManager

/** The app's version name, or an empty string when the package manager has none. */
fun Context.appVersion(): String = try {
    packageManager.getPackageInfo(packageName, 0).versionName ?: ""
} catch (e: PackageManager.NameNotFoundException) {
    ""
}
