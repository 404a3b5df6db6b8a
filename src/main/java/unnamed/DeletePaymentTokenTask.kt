/*
 * Sends an authorized request to the URL of one stored card. The URL is built from the card's
 * cardId when the task is created.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response

/**
 * Deletes a stored payment card by its id; only whether the HTTP status was successful is kept.
 */
class DeletePaymentTokenTask(token: PaymentCard, ctx: Context) : BaseRequest2(
    "https://payments.transit.example/api/v1/core/payment_tokens_v2/${token.cardId}/", 80, ctx
) {
    override fun getTaskTag(): String = "F9l"

    override fun getContentType(): String = "text/plain; charset=utf-8"

    /**
     * The body is never parsed; the Response only records whether the status was in the 2xx range.
     */
    override fun convertResponse(callResponse: okhttp3.Response): Response = Response(callResponse.isSuccessful)
}
