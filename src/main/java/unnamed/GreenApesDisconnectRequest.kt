/*
 * Sends the disconnect request with a JSON content type over the authorized base and parses the
 * reply only as a plain Response under its tag.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response

/**
 * Disconnects the user's GreenApes account.
 */
class GreenApesDisconnectRequest(ctx: Context) : ApiRequest2(ApiConfig2.greenapesDisconnectPath, 10, ctx) {

    override fun getTaskTag(): String = "kTa"

    override fun getContentType(): String = "application/json; charset=utf-8"

    override fun convertResponse(callResponse: okhttp3.Response): Response =
        parseBody(callResponse, getTaskTag(), Response::class.java)
}
