/*
 * List response that maps the "results" array to Product entries, which callers can read but not
 * set.
 */
package it.fenvivo.generic.rest.response.smarticket

import com.google.gson.annotations.SerializedName
import it.fenvivo.generic.rest.response.base.BaseListResponse
import unnamed.Product

class ProductsResponse : BaseListResponse() {
    @SerializedName("results")
    var products: ArrayList<Product>? = null
        private set

}
