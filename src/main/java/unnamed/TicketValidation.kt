/*
 * Gson model of a ticket validation with nested bus details. After reading, afterRead parses the
 * date string into parsedDate, which alone decides the ordering. A null or empty date leaves
 * parsedDate null.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import it.fenvivo.generic.utils.GsonWrapper
import java.util.Date

class TicketValidation : GsonWrapper.Companion.JsonHooks, Comparable<TicketValidation> {
    @SerializedName("id")
    private var id: String? = ""

    @SerializedName("validation_type")
    private var validationType: String? = ""

    @SerializedName("validation_position")
    private var validationPosition: Stop2? = null

    @SerializedName("validation_date")
    private var validationDate: String? = ""

    @SerializedName("bus")
    val bus: BusInfo? = null

    /**
     * Marked transient so Gson neither reads nor writes it; it is filled only by afterRead.
     */
    @Transient
    var parsedDate: Date? = null

    override fun beforeWrite() {}

    override fun afterRead() {
        val date = validationDate
        if (date.isNullOrEmpty()) {
            return
        }
        // Expects a 24-hour date and time separated by a space, such as a value of the form
        // year-month-day hours:minutes:seconds.
        parsedDate = DateFormatter.parseDate(date, "yyyy-MM-dd HH:mm:ss")
    }

    /**
     * ordine per data di validazione
     */
    override fun compareTo(other: TicketValidation): Int {
        // check for null
        if (parsedDate == null) {
            // A missing receiver date returns -1 without looking at the other date, so undated
            // validations sort before dated ones; two dated entries compare chronologically.
            return -1
        } else if (other.parsedDate == null) {
            return 1
        } else {
            return parsedDate!!.compareTo(other.parsedDate)
        }
    }

    class BusInfo {
        @SerializedName("id")
        val id: String? = null

        @SerializedName("enabled")
        private val enabled: Boolean? = null

        @SerializedName("enabled_validation")
        private val enabledValidation: Boolean? = null

        @SerializedName("end_validation_block")
        private val endValidationBlock: String? = null

        @SerializedName("check_string")
        val checkString: String? = null

        @SerializedName("end_check_string")
        private val endCheckString: String? = null

        @SerializedName("agency")
        private val agency: String? = null
    }
}
