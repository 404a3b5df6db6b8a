/*
 * Builds a form-encoded API request that posts an email address to the send-confirmation URL and
 * parses the reply as a DataMessageResponse. getTaskTag returns the same tag string that is passed
 * to parseBody, so both use one identifier.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.DataMessageResponse
import it.fenvivo.generic.rest.response.base.Response

class EmailRequest2(email: String, ctx: Context) :
    ApiRequest(AccountUrls.sendConfirmUrl, 10, ctx) {

    /**
     *
     * @param email user's email address
     * @param ctx   context
     */
    init {
        putString("email", email)
    }

    override fun getTaskTag(): String {
        return "3389"
    }

    override fun getContentType(): String {
        return "application/x-www-form-urlencoded; charset=utf-8"
    }

    override fun convertResponse(callResponse: okhttp3.Response): Response? {
        return parseBody(callResponse, "3389", DataMessageResponse::class.java)
    }

    companion object
}
