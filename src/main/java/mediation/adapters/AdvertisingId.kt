package mediation.adapters

/** The device's advertising id. */
class AdvertisingId(val id: String)
