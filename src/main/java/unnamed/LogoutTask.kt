/*
 * Builds a form-encoded logout request over the authorized base and parses the reply as a plain
 * Response under its tag.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response

/**
 * Ends the session on the server; the device's push registration id, when one is stored, is sent
 * so that the server stops pushing to this device.
 */
class LogoutTask(ctx: Context) : ApiRequest2(AccountUrls.logoutUrl, 10, ctx) {

    init {
        // With no stored push token state, the request goes out without registration_id.
        AppSession.getInstance().firebaseTokenState?.let { putString("registration_id", it.token) }
    }

    override fun getTaskTag(): String = "214RU67A"

    override fun getContentType(): String = "application/x-www-form-urlencoded; charset=utf-8"

    override fun convertResponse(callResponse: okhttp3.Response): Response =
        parseBody(callResponse, getTaskTag(), Response::class.java)
}
