/*
 * Gson-mapped response whose JSON "data" object becomes a single real-time update, or null when
 * absent.
 */
package it.fenvivo.generic.rest.response.infomobile

import com.google.gson.annotations.SerializedName
import it.fenvivo.generic.rest.response.base.Response
import unnamed.RealTimeUpdate

class RealTimeUpdatesResponse : Response() {

    @SerializedName("data")
    var data: RealTimeUpdate? = null
        private set
}
