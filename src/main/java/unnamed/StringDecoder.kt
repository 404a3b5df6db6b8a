/*
 * decode gives back the very string it receives, and @JvmStatic lets Java call it directly on
 * StringDecoder.
 */
package unnamed

/**
 * The app's text decoder. Here it decodes nothing: it hands back what it is given.
 */
object StringDecoder {
    @JvmStatic
    fun decode(text: String): String = text
}
