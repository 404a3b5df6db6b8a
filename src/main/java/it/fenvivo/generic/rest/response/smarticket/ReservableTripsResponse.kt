/*
 * Holds the TripInfo list Gson reads from the "data" key, null when that key is absent.
 */
package it.fenvivo.generic.rest.response.smarticket

import com.google.gson.annotations.SerializedName
import it.fenvivo.generic.rest.response.base.Response
import unnamed.TripInfo

class ReservableTripsResponse : Response() {
    @SerializedName("data")
    var reservableTrips: ArrayList<TripInfo>? = null
        private set

}
