/*
 * Gson-mapped response whose JSON "data" object becomes one place search result, null when absent.
 */
package it.fenvivo.generic.rest.response.infomobile

import com.google.gson.annotations.SerializedName
import it.fenvivo.generic.rest.response.base.Response
import unnamed.PlaceSearchResult

class TeseoPlaceResponse : Response() {

    @SerializedName("data")
    var data: PlaceSearchResult? = null
        private set

}
