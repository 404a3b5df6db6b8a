/*
 * Gson-mapped list response holding upcoming trips and an optional next service date. Once Gson
 * has filled the fields, afterRead turns the "next_date" string into a Date and a display string.
 */
package it.fenvivo.generic.rest.response.infomobile

import com.google.gson.annotations.SerializedName
import it.fenvivo.generic.rest.response.base.BaseListResponse
import java.util.Date
import unnamed.DateFormatter
import unnamed.Trip

class NextTripsResponse : BaseListResponse() {

    @SerializedName("results")
    var trips: ArrayList<Trip>? = null
        private set

    @SerializedName("next_date")
    var nextDate: String? = null
        private set

    @SerializedName("next_service")
    private var nextService: NextService? = null


    @Transient
    var nextDateDisplay: String? = null
        private set

    @Transient
    var nextDateParsed: Date? = null
        private set

    class NextService

    override fun afterRead() {
        super.afterRead()

        // A missing or empty next_date leaves both derived fields null. Otherwise the value is
        // parsed with the yyyy-MM-dd pattern and then formatted again as dd/MM/yyyy.
        nextDate?.let {
            if (it.isNotEmpty()) {
                nextDateParsed = DateFormatter.parseDate(it, "yyyy-MM-dd")
                nextDateDisplay = DateFormatter.formatDate(nextDateParsed!!, "dd/MM/yyyy")
            }
        }

    }
}
