/*
 * Builds a form-encoded request to the password reset URL carrying the given email. The reply body
 * is parsed into a DataMessageResponse under the same task tag that getTaskTag returns.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.DataMessageResponse
import it.fenvivo.generic.rest.response.base.Response

internal class EmailRequest(email: String, ctx: Context) : ApiRequest(AccountUrls.passwordResetUrl, 10, ctx) {
    override fun getTaskTag(): String = "tD44"

    override fun convertResponse(callResponse: okhttp3.Response): Response {
        return this.parseBody(
            callResponse,
            "tD44",
            DataMessageResponse::class.java
        )
    }

    /**
     * The form-urlencoded type matches the single email field put in init.
     */
    override fun getContentType(): String {
        return "application/x-www-form-urlencoded; charset=utf-8"
    }

    init {
        putString("email", email)
    }

    companion object
}
