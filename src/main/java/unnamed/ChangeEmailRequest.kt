/*
 * Builds an ApiRequest2 that sends a new email address, as the field new_email, to
 * AccountUrls.changeEmailRequestUrl and parses the reply body as a DataMessageResponse under the
 * task tag.
 */
package unnamed

import android.content.Context

import it.fenvivo.generic.rest.response.DataMessageResponse
import it.fenvivo.generic.rest.response.base.Response

class ChangeEmailRequest(email: String, ctx: Context) : ApiRequest2(AccountUrls.changeEmailRequestUrl, REQUEST_ID, ctx) {
    companion object {
        /**
         * Shares the value 10 with CreatePurchaseRequest.REQUEST_ID.
         */
        const val REQUEST_ID = 10
    }

    init {
        putString("new_email", email)
    }

    override fun convertResponse(callResponse: okhttp3.Response): Response {
        return parseBody(callResponse, getTaskTag(), DataMessageResponse::class.java)
    }

    override fun getTaskTag(): String = "zEGO9t"

    override fun getContentType(): String = "application/x-www-form-urlencoded; charset=utf-8"
}
