/*
 * Sends the email and one-time code as a form-encoded request to the delete-confirmation URL. The
 * reply is parsed into a DataMessageResponse carrying the HTTP status code.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.DataMessageResponse
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.utils.GsonWrapper

class DeleteAccountTask(email: String, otp: String, ctx: Context) : ApiRequest2(AccountUrls.deleteConfirmUrl, 10, ctx) {
    override fun getTaskTag(): String = URL_DELETE_CONFIRM_ACCOUNT

    init {
        putString("email", email)
        putString("otp", otp)
    }

    override fun getContentType(): String = "application/x-www-form-urlencoded; charset=utf-8"

    /**
     * Any read, parse or cast failure, including a null parse result, is logged and returned as a
     * non-success Response, so this method never returns null.
     */
    override fun convertResponse(callResponse: okhttp3.Response): Response? {
        return try {
            val (statusCode, body) = readBody(callResponse, URL_DELETE_CONFIRM_ACCOUNT)
            val response = GsonWrapper.instance.fromJson(body, DataMessageResponse::class.java) as DataMessageResponse
            response.statusCode = statusCode
            response
        } catch (e: Exception) {
            Logger.logError(e)
            Response(false)
        }
    }

    companion object {
        const val URL_DELETE_CONFIRM_ACCOUNT = "i2f"
    }

}
