package mediation.adapters

import android.content.Context

/** Gives the advertising id to the components that send it. */
class AdvertisingIdSource(val context: Context?, val advertisingId: AdvertisingId)
