package mediation.adapters

import android.content.Context

/** Metadata of the host app. */
class AppMetadataProvider(val context: Context?)
