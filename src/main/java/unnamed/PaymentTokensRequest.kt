/*
 * Request for the list of payment tokens at a fixed payments endpoint, optionally narrowed to one
 * merchant. Its body is parsed into PaymentTokensResponse under the endpoint-name tag.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.paygtw.PaymentTokensResponse

class PaymentTokensRequest(ctx: Context, merchantId: String?) : BaseRequest2(
    "https://payments.transit.example/api/v1/core/payment_tokens_v2/", 1, ctx
) {
    init {
        // merchant_id is put only for a non-empty id; a null or "" merchantId adds nothing.
        if (!merchantId.isNullOrEmpty())
            putString("merchant_id", merchantId)
    }

    override fun convertResponse(callResponse: okhttp3.Response): Response {
        return parseBody(callResponse, ENDPOINT_NAME, PaymentTokensResponse::class.java)
    }

    override fun getTaskTag(): String {
        return ENDPOINT_NAME
    }

    override fun getContentType(): String {
        return "text/plain; charset=utf-8"
    }

    companion object {
        private const val ENDPOINT_NAME = "S2xK9kp7"
    }
}
