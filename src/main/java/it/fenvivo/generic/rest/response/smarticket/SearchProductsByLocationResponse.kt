/*
 * List response carrying two arrays: Product entries from "results" and Route2 entries from
 * "routes", each null when its key is missing.
 */
package it.fenvivo.generic.rest.response.smarticket

import com.google.gson.annotations.SerializedName
import it.fenvivo.generic.rest.response.base.BaseListResponse
import unnamed.Product
import unnamed.Route2

class SearchProductsByLocationResponse : BaseListResponse() {
    @SerializedName("results")
    var products: ArrayList<Product>? = null
        private set

    @SerializedName("routes")
    var routes: ArrayList<Route2>? = null
        private set

}
