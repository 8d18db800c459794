package mediation.adapters

/** The myTarget adapter's access to the myTarget SDK, handed to it at construction. */
class MyTargetApiWrapper
