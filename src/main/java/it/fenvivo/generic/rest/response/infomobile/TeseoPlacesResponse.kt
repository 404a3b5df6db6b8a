/*
 * Gson-mapped list response whose JSON "results" array becomes a list of place search results,
 * null when absent.
 */
package it.fenvivo.generic.rest.response.infomobile

import com.google.gson.annotations.SerializedName
import it.fenvivo.generic.rest.response.base.BaseListResponse
import unnamed.PlaceSearchResult

class TeseoPlacesResponse : BaseListResponse() {

    @SerializedName("results")
    var places: ArrayList<PlaceSearchResult>? = null
        private set
}
