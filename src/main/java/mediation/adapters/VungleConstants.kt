/*
 * Holds fixed values, except the version, which is looked up again on every read.
 */
package mediation.adapters

import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Utils
import java.util.EnumSet

/** What the Vungle adapter tells the test suite: the SDK's activities, ad types, version and permissions. */
object VungleConstants {
    val ACTIVITIES: List<String> = listOf("com.vungle.warren.ui.VungleActivity")

    val AD_TYPE_CAPABILITIES: EnumSet<Constants.AdType> =
        EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED, Constants.AdType.BANNER)

    /**
     * This is a getter, not a stored value: each read asks Utils.getValueWithoutInlining for
     * VERSION_NAME of the SDK's BuildConfig, passing "?" as well.
     */
    val MARKETING_VERSION: String
        get() = Utils.getValueWithoutInlining("com.vungle.warren.BuildConfig", "VERSION_NAME", "?")

    val PERMISSIONS: List<String> = listOf("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE")
}
