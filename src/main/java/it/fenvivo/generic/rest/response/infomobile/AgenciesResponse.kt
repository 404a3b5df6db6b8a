/*
 * Gson-mapped list response whose JSON "results" array becomes a read-only list of agencies, left
 * null when the array is absent.
 */
package it.fenvivo.generic.rest.response.infomobile

import com.google.gson.annotations.SerializedName
import it.fenvivo.generic.model.infomobile.Agency
import it.fenvivo.generic.rest.response.base.BaseListResponse

class AgenciesResponse : BaseListResponse() {

    @SerializedName("results")
    var agencies: ArrayList<Agency>? = null
        private set
}
