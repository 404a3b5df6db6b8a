/*
 * A closeable sink that writes typed values or null into a row by column index.
 */
package unnamed

import java.io.Closeable

interface RowWriter : Closeable {
    fun putNull(index: Int)
    fun putString(index: Int, value: String?)
    fun putDouble(index: Int, value: Double)
    fun putLong(index: Int, value: Long)
    fun putBytes(index: Int, value: ByteArray?)
}
