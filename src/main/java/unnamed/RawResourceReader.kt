package unnamed

import android.content.Context
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

/**
 * Reads a raw resource into one string; lines are joined without separators.
 * On an I/O error the text read so far is returned.
 */
object RawResourceReader {
fun readRawResource(ctx: Context, rawFile: Int): String {
    val buffer: StringBuffer = StringBuffer()
    try {
        BufferedReader(InputStreamReader(ctx.resources.openRawResource(rawFile))).use { reader: BufferedReader ->
            while (true) {
                // Reaching end of stream returns from the whole function here, so the trailing
                // return only runs after an IOException.
                val line: String = reader.readLine() ?: return buffer.toString()
                buffer.append(line)
            }
        }
    } catch (e: IOException) {
        e.printStackTrace()
    }
    // Partial text read before the failure, or an empty string if opening the resource threw.
    return buffer.toString()
}
}
