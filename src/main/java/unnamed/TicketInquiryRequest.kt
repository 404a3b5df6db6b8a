package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.smarticket.InquiryTicketResponse

/**
 * The invoice id goes into the path, so it must be non-null; the numeric argument passed here is
 * 10.
 */
class TicketInquiryRequest(
    ctx: Context,
    invoiceId: String
): BaseRequest2(TransportApiEndpoints.getInquiryTicketPath(invoiceId), 10, ctx){

    companion object {
        const val REQUEST_KEY = "74bns9ewj"
    }

    /**
     * Parses the body as InquiryTicketResponse under this request key.
     */
    override fun parseResponse(callResponse: okhttp3.Response): it.fenvivo.generic.rest.response.base.Response {
        return this.parseJsonResponse(callResponse,  REQUEST_KEY, InquiryTicketResponse::class.java)
    }

    override fun getRequestKey(): String {
        return REQUEST_KEY
    }

    override fun getContentType(): String {
        return "application/json; charset=utf-8"
    }


}
