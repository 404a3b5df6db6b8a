/*
 * Gson-mapped list response whose JSON "results" array is read as StopDetails entries, null when
 * absent.
 */
package it.fenvivo.generic.rest.response.infomobile

import com.google.gson.annotations.SerializedName
import it.fenvivo.generic.rest.response.base.BaseListResponse
import unnamed.StopDetails

class TicketShopsResponse : BaseListResponse() {

    @SerializedName("results")
    var shops: List<StopDetails>? = null
        private set
}
