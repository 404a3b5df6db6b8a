/*
 * Gson-mapped list response exposing the JSON "results" array as routes, null when missing.
 */
package it.fenvivo.generic.rest.response.infomobile

import com.google.gson.annotations.SerializedName
import it.fenvivo.generic.rest.response.base.BaseListResponse
import unnamed.Route

class RoutesResponse : BaseListResponse() {

    @SerializedName("results")
    var routes: ArrayList<Route>? = null
        private set
}
