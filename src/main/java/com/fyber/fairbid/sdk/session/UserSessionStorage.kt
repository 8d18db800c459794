/*
 * Wraps a preferences object that may be null. sharedPrefs opens an app-private preferences file,
 * or gives null when there is no context.
 */
package com.fyber.fairbid.sdk.session

import android.content.Context
import android.content.SharedPreferences

/** Keeps the user's sessions in the preferences that it is given. */
class UserSessionStorage(val preferences: SharedPreferences?) {
    companion object {
        @JvmStatic
        fun sharedPrefs(context: Context?): SharedPreferences? =
            context?.getSharedPreferences("fairbid_user_sessions", Context.MODE_PRIVATE)
    }
}
