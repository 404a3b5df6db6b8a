/*
 * Maps a payment-start reply whose "data" object Gson reads into PaymentDetails, then offers three
 * of its URLs through read-only getters on the outer class. Each getter reads through the private
 * paymentData with a safe call, so all three return null when "data" is missing.
 */
package it.fenvivo.generic.rest.response.paygtw

import com.google.gson.annotations.SerializedName
import it.fenvivo.generic.rest.response.base.Response

class InitPaymentResponse : Response() {
    @SerializedName("data")
    private var paymentData: PaymentDetails? = null

    val redirectUrl: String?
        get() = paymentData?.redirectUrl

    val successUrl: String?
        get() = paymentData?.successUrl

    val errorUrl: String?
        get() = paymentData?.errorUrl

    class PaymentDetails {
        @SerializedName("payment_id")
        private var paymentId: String? = null

        @SerializedName("transaction_id")
        private var transactionId: String? = null

        @SerializedName("redirect_URL")
        var redirectUrl: String? = null
            private set

        @SerializedName("success_url")
        var successUrl: String? = null
            private set

        @SerializedName("error_url")
        var errorUrl: String? = null
            private set

    }

}
