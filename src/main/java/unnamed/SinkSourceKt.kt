/*
 * Adds extension functions that turn files, streams and sockets into this package's Sink or okio
 * Source, plus buffering wrappers and a blackhole sink. Each one only delegates to JvmSinkSource
 * or CommonSinkSource.
 */
package unnamed

import okio.Source
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.Socket

@Throws(FileNotFoundException::class)
fun File.appendingSink(): Sink = JvmSinkSource.appendingFileSink(this)

/**
 * Java callers see this function under the name blackhole.
 */
@JvmName("blackhole")
fun blackholeSink(): Sink = CommonSinkSource.blackhole()

fun Sink.buffer(): BufferedByteSink = CommonSinkSource.bufferSink(this)

fun Source.buffer(): BufferedSource = CommonSinkSource.bufferSource(this)

fun AssertionError.isKnownAssertionError(): Boolean = JvmSinkSource.isKnownAssertionError(this)

@JvmOverloads
@Throws(FileNotFoundException::class)
fun File.sink(append: Boolean = false): Sink = JvmSinkSource.fileSink(this, append)

fun OutputStream.sink(): Sink = JvmSinkSource.outputStreamSink(this)

@Throws(IOException::class)
fun Socket.sink(): Sink = JvmSinkSource.socketSink(this)

@Throws(FileNotFoundException::class)
fun File.source(): Source = JvmSinkSource.fileSource(this)

fun InputStream.source(): Source = JvmSinkSource.inputStreamSource(this)

@Throws(IOException::class)
fun Socket.source(): Source = JvmSinkSource.socketSource(this)
