package mediation.adapters

import kotlin.reflect.KProperty

/**
 * Property delegate that runs the initializer on first read and caches the result, using
 * double-checked locking.
 */
class LazyValue<T>(val initializer: () -> T) {

    object UninitializedMarker

    /**
     * A marker object, not null, means "unset", so a null result is cached too. Volatile, so that
     * the read outside the lock sees a fully built value.
     */
    @Volatile
    var value: Any? = UninitializedMarker

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val valueSnapshot = value

        if (valueSnapshot === UninitializedMarker) {
            return synchronized(this) {
                // Rechecked under the lock so that concurrent first readers run the initializer
                // only once.
                if (value === UninitializedMarker) {
                    initializer().also { value = it }
                } else {
                    value
                }
            } as T
        }
        return valueSnapshot as T
    }

    /**
     * An assigned value replaces the cache. If it comes before the first read, the initializer
     * never runs.
     */
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) =
        synchronized(this) {
            this.value = value
        }

}
