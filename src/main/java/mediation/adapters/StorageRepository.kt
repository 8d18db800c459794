package mediation.adapters

/** Reads and writes the SDK's stored values. */
class StorageRepository(val storage: Storage)
