/*
 * Holds one entry's cache header strings. setDateValue reformats an HTTP-style date into a
 * day-and-month label and stores null or empty input unchanged, while toString returns
 * lastModified or an empty string.
 */
package unnamed

import java.text.SimpleDateFormat
import java.util.Locale

class HttpCacheHeader
{
    companion object
    {
        private val httpDateFormat = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ZZZ", Locale.ENGLISH)
        private val displayDateFormat = SimpleDateFormat("dd MMM", Locale.getDefault())
    }

    var name: String? = null
    var lastModified: String? = null
    var expires: String? = null
    var displayDate: String? = null

    fun setDateValue(value: String?)
    {
        displayDate = if (value == null || value.isEmpty()) value else  displayDateFormat.format(httpDateFormat.parse(value))
    }

    override fun toString(): String {
        return lastModified ?: ""
    }
}
