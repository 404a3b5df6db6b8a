/*
 * Maps the "results" array to Stop2 entries. The list starts out empty, so a reply without
 * "results" gives an empty list rather than null.
 */
package it.fenvivo.generic.rest.response.smarticket

import com.google.gson.annotations.SerializedName
import it.fenvivo.generic.rest.response.base.BaseListResponse
import unnamed.Stop2

class SearchStopsByPlaceResponse : BaseListResponse() {
    @SerializedName("results")
    var stops: ArrayList<Stop2>? = ArrayList()
        private set

}
