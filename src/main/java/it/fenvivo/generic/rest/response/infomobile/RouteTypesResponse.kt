/*
 * Gson-mapped list response exposing the JSON "results" array as route types, null when missing.
 */
package it.fenvivo.generic.rest.response.infomobile

import com.google.gson.annotations.SerializedName
import it.fenvivo.generic.rest.response.base.BaseListResponse
import unnamed.RouteType

class RouteTypesResponse : BaseListResponse() {

    @SerializedName("results")
    var routeTypes: ArrayList<RouteType>? = null
        private set
}
