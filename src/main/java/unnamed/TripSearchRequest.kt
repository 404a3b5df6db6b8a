/*
 * Gson model of a trip search: departure and arrival times, trip id and date, and adult, child and
 * infant passenger counts. Each field is nullable and stays null unless its JSON key is present.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class TripSearchRequest {

    @SerializedName("departure_time")
    val departureTime: String? = null

    @SerializedName("trip_id")
    private val tripId: Long? = null

    @SerializedName("arrival_time")
    private val arrivalTime: String? = null

    @SerializedName("num_children_pax")
    val numChildrenPax: Int? = null
    @SerializedName("trip_date")
    val tripDate: String? = null
    @SerializedName("num_infant_pax")
    val numInfantPax: Int? = null

    @SerializedName("num_adult_pax")
    val numAdultPax: Int? = null

}
