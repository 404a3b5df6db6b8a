/*
 * Wraps the single Purchase Gson reads from the "data" key, null when that key is absent.
 */
package it.fenvivo.generic.rest.response.smarticket

import com.google.gson.annotations.SerializedName
import it.fenvivo.generic.rest.response.base.Response
import unnamed.Purchase

class GetPurchaseResponse : Response() {
    @SerializedName("data")
    var purchase: Purchase? = null
        private set

}
