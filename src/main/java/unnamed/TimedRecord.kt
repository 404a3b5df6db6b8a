/*
 * Row writer that also exposes a millisecond timestamp and a count.
 */
package unnamed

interface TimedRecord : RowWriter {
    val timeMillis: Long
    val count: Int
}
