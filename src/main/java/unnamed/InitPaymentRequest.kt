/*
 * Builds a form-encoded API request from a CreatePurchaseResponse, posted to the endpoint that
 * response names or else to a fixed fallback URL. The init block copies the purchase fields into
 * the body, and convertResponse parses the reply as an InitPaymentResponse under the task tag.
 */
package unnamed

import android.content.Context

import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.paygtw.InitPaymentResponse
import it.fenvivo.generic.rest.response.smarticket.CreatePurchaseResponse

class InitPaymentRequest(
        createPurchaseResponse: CreatePurchaseResponse,
        ctx: Context
) : ApiRequest2(createPurchaseResponse.paygwEndpoint ?: "https://paygw.example/api/v1/core/init_payment/", 10, ctx) {

    override fun getTaskTag() = "GMi"
    override fun convertResponse(callResponse: okhttp3.Response): Response =
            parseBody(callResponse, getTaskTag(), InitPaymentResponse::class.java)
    override fun getContentType() = "application/x-www-form-urlencoded; charset=utf-8"
    init {

        // Each field read with !! is required: a null one throws NullPointerException here, so no
        // request object is created.
        putString("merchant_id", createPurchaseResponse.merchantId!!)
        putString("transaction_id", createPurchaseResponse.transactionId!!)
        putNumber("amount", createPurchaseResponse.totalAmount!!)
        putString("product_code", createPurchaseResponse.purchaseId!!)
        putString("product_name", createPurchaseResponse.productName!!)
        putNumber("product_items", createPurchaseResponse.productItems!!)
        putBoolean("change_pay_instrument", createPurchaseResponse.changePayInstrument!!)
        putString("currency_code", "")
        putString("lang_id", "")
        // Optional text fields become empty strings when null, so each of these keys is always
        // sent.
        putString("free_text", createPurchaseResponse.freeText ?: "")
        putString("add_info_1", createPurchaseResponse.addInfo1 ?: "")
        putString("add_info_2", createPurchaseResponse.addInfo2 ?: "")
        putString("add_info_3", createPurchaseResponse.addInfo3 ?: "")
        putString("add_info_4", createPurchaseResponse.addInfo4 ?: "")
        putString("add_info_5", createPurchaseResponse.addInfo5 ?: "")
        putString("payment_methods", createPurchaseResponse.paymentMethods!!)
    }
    companion object {

    }
}
