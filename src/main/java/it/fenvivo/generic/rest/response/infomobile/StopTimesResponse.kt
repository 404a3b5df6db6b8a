/*
 * Gson-mapped list response of stop times plus an optional next service date. afterRead runs after
 * deserialization and converts that date in the same way as NextTripsResponse. When the stop times
 * span more than one route, it also groups them by route into tripsByStop.
 */
package it.fenvivo.generic.rest.response.infomobile

import com.google.gson.annotations.SerializedName
import it.fenvivo.generic.rest.response.base.BaseListResponse
import java.util.Date
import unnamed.DateFormatter
import unnamed.Route
import unnamed.StopTime

class StopTimesResponse : BaseListResponse() {

    @SerializedName("results")
    var results: ArrayList<StopTime>? = null
        private set

    @SerializedName("next_date")
    var nextDate: String? = null
        private set

    @SerializedName("next_service")
    private var nextService: NextTripsResponse.NextService? = null

    /**
     * The map is null unless multipleServices is true. Its keys follow the first-appearance order
     * that distinct() gives to the routes.
     */
    var tripsByStop: LinkedHashMap<Route, List<StopTime>>? = null
        private set

    var multipleServices: Boolean = false
        private set

    @Transient
    var nextDateDisplay: String? = null
        private set

    @Transient
    var nextDateParsed: Date? = null
        private set

    override fun afterRead() {
        super.afterRead()

        nextDate?.let {
            if (it.isNotEmpty()) {
                nextDateParsed = DateFormatter.parseDate(it, "yyyy-MM-dd")
                nextDateDisplay = DateFormatter.formatDate(nextDateParsed!!, "dd/MM/yyyy")
            }
        }

        val stops = results

        val routes = stops?.map { it.getTrip()?.route }?.distinct()
        // A null results list counts as one route. A stop time with no trip or no route adds a
        // null entry, which distinct() counts as its own value, so routes A and null give a size
        // of 2 and set the flag.
        multipleServices = (routes?.size ?: 1) > 1

        if (multipleServices) {
            val tripsByStop = LinkedHashMap<Route, List<StopTime>>()
            this.tripsByStop = tripsByStop
            // Each stop time is compared with every route, so grouping costs routes times stop
            // times.
            routes!!.filterNotNull().forEach { r ->
                val stops = stops!!.filter { it.getTrip()?.route == r }
                // Stop times with no trip or route are left out of the grouping.
                tripsByStop[r] = stops

            }
        }
    }
}
