/*
 * Requests the prizes list and parses the body into a PrizesListResponse, using the same tag that
 * getTaskTag returns.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.fut.PrizesListResponse

/**
 * Loads the prizes the user can redeem; the result is a PrizesListResponse.
 */
class PrizesTask(ctx: Context) : ApiRequest2(ApiUrls.getPrizesUrl(), 1, ctx) {

    override fun convertResponse(callResponse: okhttp3.Response): Response? {
        return parseBody(callResponse, "RLfNi", PrizesListResponse::class.java)
    }

    override fun getTaskTag(): String = "RLfNi"
}
