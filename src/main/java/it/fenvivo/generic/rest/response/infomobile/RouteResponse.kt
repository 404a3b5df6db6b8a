/*
 * Gson-mapped response whose JSON "data" object becomes one Route, left null when absent.
 */
package it.fenvivo.generic.rest.response.infomobile

import com.google.gson.annotations.SerializedName
import it.fenvivo.generic.rest.response.base.Response
import unnamed.Route

class RouteResponse : Response() {

    @SerializedName("data")
    var data: Route? = null
        private set
}
