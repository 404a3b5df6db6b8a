/*
 * Extension helpers converting between String and ByteArray using UTF-8.
 */
package unnamed

inline fun String.asUtf8ToByteArray(): ByteArray {
    return this.toByteArray(Charsets.UTF_8)
}

inline fun ByteArray.toUtf8String(): String {
    return String(this, Charsets.UTF_8)
}
