/*
 * A new SimpleDateFormat is made on every call, so callers on different threads never share one
 * formatter.
 */
package unnamed

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeFormatter {

    /**
     * time is in epoch milliseconds; the text is the wall-clock hour and minute ("08:15") in the
     * device's time zone.
     */
    @JvmStatic
    fun format(time: Long): String {
        return SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(time))
    }
}
