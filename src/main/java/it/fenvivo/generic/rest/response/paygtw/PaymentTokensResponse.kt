/*
 * Wraps the PaymentCard list Gson reads from the "data" key; callers can read it but not set it.
 */
package it.fenvivo.generic.rest.response.paygtw

import com.google.gson.annotations.SerializedName
import it.fenvivo.generic.rest.response.base.Response
import unnamed.PaymentCard

class PaymentTokensResponse : Response() {
    @SerializedName("data")
    var paymentTokens: ArrayList<PaymentCard>? = null
        private set

}
