/*
 * Both public reads share fieldsOf, which collects the readable instance fields along the class
 * chain; getFieldValue then picks one field by name.
 */
package mediation.adapters

/** Reads the fields of another SDK's objects by reflection, through their class hierarchy. */
object ReflectionHelper {
    /** The value of the named field of obj, declared on its class or a superclass; throws when obj is null or has no such field. */
    fun getFieldValue(name: String, obj: Any?): Any? {
        requireNotNull(obj) { "No object to read the field $name from" }
        // Subclass fields come first, so a field in the subclass hides a superclass field of the
        // same name.
        val field = fieldsOf(obj).firstOrNull { it.name == name } ?: throw NoSuchFieldException(name)
        return field.get(obj)
    }

    /** The values of all the instance fields of obj (none when obj is null), its own class's first. */
    fun getFieldValues(obj: Any?): List<Any?> = if (obj == null) emptyList() else fieldsOf(obj).map { it.get(obj) }

    /**
     * Walks up from the object's class and stops at the first class under android. or java., so no
     * class above it is read either; fields that refuse setAccessible are dropped.
     */
    private fun fieldsOf(obj: Any) = generateSequence<Class<*>>(obj.javaClass) { it.superclass }
        .takeWhile { !it.name.startsWith("android.") && !it.name.startsWith("java.") }
        .flatMap { it.declaredFields.asSequence() }
        .filter { !java.lang.reflect.Modifier.isStatic(it.modifiers) && runCatching { it.isAccessible = true }.isSuccess }
        .toList()
}
