/*
 * Gson-mapped response that extends plain Response yet reads a "results" array of itinerary legs,
 * null when absent.
 */
package it.fenvivo.generic.rest.response.infomobile

import com.google.gson.annotations.SerializedName
import it.fenvivo.generic.rest.response.base.Response
import unnamed.ItineraryLeg2

class TripsFroCrowdingResponse : Response() {

    @SerializedName("results")
    var trips: ArrayList<ItineraryLeg2>? = null
        private set
}
