package mediation.adapters

/** The auto-request policy and state of the full-screen ad types. */
class AutoRequestController
