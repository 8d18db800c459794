package mediation.adapters

import android.content.Context

/** A cache of files on the device. */
class FileCache(val context: Context?)
