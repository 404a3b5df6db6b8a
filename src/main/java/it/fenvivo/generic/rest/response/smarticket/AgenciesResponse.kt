/*
 * List response whose "results" array Gson maps to Vendor entries, which callers can only read as
 * agencies.
 */
package it.fenvivo.generic.rest.response.smarticket

import com.google.gson.annotations.SerializedName
import it.fenvivo.generic.rest.response.base.BaseListResponse
import unnamed.Vendor

class AgenciesResponse : BaseListResponse() {
    @SerializedName("results")
    var agencies: ArrayList<Vendor>? = null
        private set

}
