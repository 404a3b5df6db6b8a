/*
 * Request for one invoice at the path from ApiConfig2.invoicePath(invoiceId). Its body is parsed
 * into InvoiceResponse under the endpoint-name tag.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.smarticket.InvoiceResponse

class InvoiceRequest(invoiceId: String, ctx: Context) : BaseRequest2(
    ApiConfig2.invoicePath(
        invoiceId
    ), 1, ctx) {
    override fun convertResponse(callResponse: okhttp3.Response): Response {
        return parseBody(callResponse, ENDPOINT_NAME, InvoiceResponse::class.java)
    }

    override fun getTaskTag(): String {
        return ENDPOINT_NAME
    }

    override fun getContentType(): String {
        return "text/plain; charset=utf-8"
    }

    companion object {
        /**
         * Used both as the task tag and as the name passed to parseBody.
         */
        private const val ENDPOINT_NAME = "L74HO"
    }
}
