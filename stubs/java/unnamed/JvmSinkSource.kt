// Stands in for okio's JVM sink and source factories (file, stream and socket ends).
package unnamed

import okio.Source
import okio.Timeout
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.Socket
import okio.source as okioSource

object JvmSinkSource {
    fun appendingFileSink(file: File): Sink = fileSink(file, true)

    fun fileSink(file: File, append: Boolean): Sink = outputStreamSink(FileOutputStream(file, append))

    fun outputStreamSink(out: OutputStream): Sink = OutputStreamSink(out, Timeout())

    fun socketSink(socket: Socket): Sink = outputStreamSink(socket.getOutputStream())

    fun fileSource(file: File): Source = FileInputStream(file).okioSource()

    fun inputStreamSource(input: InputStream): Source = input.okioSource()

    fun socketSource(socket: Socket): Source = socket.okioSource()

    fun isKnownAssertionError(error: AssertionError): Boolean =
        error.cause == null && error.message?.contains("getsockname failed") == true
}
