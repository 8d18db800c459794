/*
 * Decodes bytes as UTF-8; invalid sequences become replacement characters.
 */
package mediation.adapters

/** Turns decoded config bytes into text. */
object StringCodec {
    @JvmStatic
    fun decode(bytes: ByteArray): String = String(bytes, Charsets.UTF_8)
}
