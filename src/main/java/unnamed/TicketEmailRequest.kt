/*
 * Builds a request on the purchase transfer path for one purchase. The recipient goes into the
 * email_to parameter, and the reply read under REQUEST_KEY is parsed into a DataMessageResponse.
 * The request key also serves as its task tag.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.DataMessageResponse
import it.fenvivo.generic.rest.response.base.Response

class TicketEmailRequest(
    ctx: Context,
    purchaseId: String,
    sendTo: String
): BaseRequest2(ApiConfig2.purchaseTransferPath(purchaseId), 10, ctx){

    companion object {
        const val REQUEST_KEY = "0zlKMtw4"
    }

    init {
        this.putString("email_to",sendTo)
    }

    override fun convertResponse(callResponse: okhttp3.Response): it.fenvivo.generic.rest.response.base.Response {
        return this.parseBody(callResponse,  REQUEST_KEY, DataMessageResponse::class.java)
    }

    override fun getTaskTag(): String {
        return REQUEST_KEY
    }

    override fun getContentType(): String {
        return "application/json; charset=utf-8"
    }


}
