package mediation.adapters

/** The Vungle adapter's handle on the Vungle SDK's static API. */
class ApiWrapper
