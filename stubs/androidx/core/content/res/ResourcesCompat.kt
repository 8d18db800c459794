// Stand-in for androidx.core (not served here): only the member that the project calls.
package androidx.core.content.res

import android.content.res.Resources

object ResourcesCompat {
    /**
     * This always calls the two-argument Resources.getColor, which exists only from API 23;
     * androidx instead calls the one-argument getColor below API 23.
     */
    @JvmStatic
    fun getColor(resources: Resources, id: Int, theme: Resources.Theme?): Int = resources.getColor(id, theme)
}
