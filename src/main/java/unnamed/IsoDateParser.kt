/*
 * Parses a timestamp with a numeric zone offset into a ZonedDateTime, or gives null for null input
 * or devices older than O.
 */
package unnamed

import android.os.Build
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

object IsoDateParser {
    fun parseIsoDate(isoDate: String?): ZonedDateTime? {
        return if (isoDate != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val pattern = "yyyy-MM-dd'T'HH:mm:ssZ"
            val formatter = DateTimeFormatter.ofPattern(pattern)
            // Text that does not match the pattern throws instead of returning null.
            ZonedDateTime.parse(isoDate, formatter)
        } else {
            null
        }
    }
}
