package mediation.adapters

import android.content.Context

/** Holds the application context. */
class AppContextHolder(val context: Context?)
