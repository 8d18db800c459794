/*
 * Finds a field by name up a class's chain and reads static ones, turning reflective failures into
 * null.
 */
package mediation.adapters

import java.lang.reflect.Field

/** Reads fields that a network SDK keeps private. */
object ReflectionUtils {
    /** The value of a class's static field, or null when the class or the field is missing. */
    @JvmStatic
    fun getStaticFieldValue(className: String, fieldName: String): Any? = try {
        // A missing field gives null here without a throw, since findField returns null and the
        // safe call skips get.
        findField(Class.forName(className), fieldName)?.get(null)
    } catch (e: ReflectiveOperationException) {
        null
    }

    /** The field of the class or of a superclass, made accessible, or null when there is none. */
    @JvmStatic
    fun findField(clazz: Class<*>, fieldName: String): Field? =
        generateSequence(clazz) { it.superclass }
            .firstNotNullOfOrNull { type -> type.declaredFields.firstOrNull { it.name == fieldName } }
            ?.apply { isAccessible = true }
}
