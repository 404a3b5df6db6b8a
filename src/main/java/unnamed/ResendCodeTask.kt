/*
 * Posts to the account-deletion endpoint with no parameters of its own and parses the answer into
 * a DataMessageResponse under the tag that getTaskTag returns.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.DataMessageResponse
import it.fenvivo.generic.rest.response.base.Response

/**
 * Asks for the account deletion: the server sends the one-time code to the account's email, and
 * the answer's message says so. Sent again, it sends a new code.
 */
class ResendCodeTask(ctx: Context) : ApiRequest2(AccountUrls.deleteRequestUrl, 10, ctx) {

    override fun getTaskTag(): String = "hkHt1Wj"

    override fun getContentType(): String = "application/x-www-form-urlencoded; charset=utf-8"

    override fun convertResponse(callResponse: okhttp3.Response): Response =
        parseBody(callResponse, getTaskTag(), DataMessageResponse::class.java)
}
