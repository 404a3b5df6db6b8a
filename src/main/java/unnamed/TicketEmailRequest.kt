package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.DataMessageResponse
import it.fenvivo.generic.rest.response.base.Response

/**
 * Purchase id selects the ticket in the path; the recipient is sent as the email_to parameter.
 */
class TicketEmailRequest(
    ctx: Context,
    purchaseId: String,
    sendTo: String
): BaseRequest2(TransportApiEndpoints.getSendTicketEmailPath(purchaseId), 10, ctx){

    companion object {
        const val REQUEST_KEY = "0zlKMtw4"
    }

    init {
        this.putParam("email_to",sendTo)
    }

    /**
     * The reply is read as a generic data-message response under this request key.
     */
    override fun parseResponse(callResponse: okhttp3.Response): it.fenvivo.generic.rest.response.base.Response {
        return this.parseJsonResponse(callResponse,  REQUEST_KEY, DataMessageResponse::class.java)
    }

    override fun getRequestKey(): String {
        return REQUEST_KEY
    }

    override fun getContentType(): String {
        return "application/json; charset=utf-8"
    }


}
