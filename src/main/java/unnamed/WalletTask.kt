/*
 * Parses the reply body under the same tag literal that getTaskTag returns; it sets no content
 * type of its own, so ApiRequest2's applies.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.fut.WalletResponse

/**
 * Loads the signed-in user's wallet summary; the result is a WalletResponse.
 */
class WalletTask(ctx: Context) : ApiRequest2(ApiUrls.getWalletsUrl(), 1, ctx) {

    override fun convertResponse(callResponse: okhttp3.Response): Response? {
        return parseBody(callResponse, "6mUf", WalletResponse::class.java)
    }

    override fun getTaskTag(): String = "6mUf"
}
