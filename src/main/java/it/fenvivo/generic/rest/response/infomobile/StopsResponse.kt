/*
 * Gson-mapped list response whose JSON "results" array becomes a read-only list of stops, null
 * when absent.
 */
package it.fenvivo.generic.rest.response.infomobile

import com.google.gson.annotations.SerializedName
import it.fenvivo.generic.model.infomobile.Stop
import it.fenvivo.generic.rest.response.base.BaseListResponse

class StopsResponse : BaseListResponse() {

    @SerializedName("results")
    var stops: ArrayList<Stop>? = null
        private set
}
