/*
 * Builds a request on the inquiry path of one invoice, with no extra parameters. The body read
 * under REQUEST_KEY is parsed into an InquiryTicketResponse, and that key is also the task tag.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.smarticket.InquiryTicketResponse

class TicketInquiryRequest(
    ctx: Context,
    invoiceId: String
): BaseRequest2(ApiConfig2.invoiceInquiryPath(invoiceId), 10, ctx){

    companion object {
        const val REQUEST_KEY = "74bns9ewj"
    }

    override fun convertResponse(callResponse: okhttp3.Response): it.fenvivo.generic.rest.response.base.Response {
        return this.parseBody(callResponse,  REQUEST_KEY, InquiryTicketResponse::class.java)
    }

    override fun getTaskTag(): String {
        return REQUEST_KEY
    }

    override fun getContentType(): String {
        return "application/json; charset=utf-8"
    }


}
