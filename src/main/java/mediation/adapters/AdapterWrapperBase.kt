package mediation.adapters

/** Holds the object that handles one network's ads. */
open class AdapterWrapperBase<T>(val adapter: T)
