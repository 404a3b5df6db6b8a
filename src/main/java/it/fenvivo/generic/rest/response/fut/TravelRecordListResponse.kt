/*
 * Paged list reply whose results array Gson fills with TripModel entries, null when the field is
 * missing.
 */
package it.fenvivo.generic.rest.response.fut

import it.fenvivo.generic.rest.response.base.BaseListResponse
import com.google.gson.annotations.SerializedName
import unnamed.TripModel

class TravelRecordListResponse : BaseListResponse() {

    @SerializedName("results")
    val results: ArrayList<TripModel>? = null
}
