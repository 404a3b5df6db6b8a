/*
 * Converts between date text and Date values with a SimpleDateFormat built fresh on each call in
 * the default locale. Every failure is logged through Logger and turned into a fallback value: the
 * input string or null.
 */
package unnamed

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class DateFormatter {
    companion object {
        /**
         * Parses with inFormat and formats with outFormat, both in the device's default time zone.
         * On any parse or format failure it returns inDateString unchanged.
         */
        fun reformatDate(inDateString: String, inFormat: String,
                         outFormat: String): String {
            val outDateString: String
            try {
                val df = SimpleDateFormat(
                        inFormat, Locale.getDefault())
                var inDate = df.parse(inDateString)
                val otpFormatter = SimpleDateFormat(outFormat, Locale.getDefault())
                outDateString = otpFormatter.format(inDate)
            } catch (e: Exception) {
                Logger.logException(e)
                return inDateString
            }

            return outDateString
        }
        fun parseDate(
                inDateString: String, pattern: String,
                timeZoneString: String = "Europe/Rome"
        ): Date? {
            val date: Date
            try {
                val df = SimpleDateFormat(
                        pattern, Locale.getDefault())
                // A trailing Z marks UTC, so GMT replaces timeZoneString. Any other input is read
                // in timeZoneString, which defaults to Europe/Rome.
                if (inDateString.endsWith("Z")) {
                    df.timeZone = TimeZone.getTimeZone("GMT")
                } else {
                    df.timeZone = TimeZone.getTimeZone(timeZoneString)
                }
                date = df.parse(inDateString)
            } catch (e: Exception) {
                Logger.logException(e)
                return null
            }

            return date
        }
        fun formatDate(
                inDate: Date?, pattern: String,
                timeZoneString: String = "Europe/Rome"
        ): String? {
            val dateString: String
            try {
                val df = SimpleDateFormat(
                        pattern, Locale.getDefault())
                df.timeZone = TimeZone.getTimeZone(timeZoneString)
                // A null inDate makes format throw, which is caught below, so the method returns
                // null.
                dateString = df.format(inDate)
            } catch (e: Exception) {
                Logger.logException(e)
                return null
            }

            return dateString
        }

        fun formatTimestamp(time: Long): String? {
            val cal = Calendar.getInstance()
            cal.timeInMillis =time
            // Formats epoch milliseconds without a zone suffix, in the Europe/Rome default of
            // formatDate.
            return formatDate(cal.time, "yyyy-MM-dd'T'HH:mm:ss")
        }

    }
}
