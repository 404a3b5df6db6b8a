/*
 * Reads the favourite stops over the authorized request base and parses the body as a
 * StopsResponse, with the base's default content type.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.infomobile.StopsResponse

/**
 * Loads the signed-in user's favourite stops; the result is a StopsResponse.
 */
class FavouriteStopsRequest(ctx: Context) : ApiRequest2(ApiEndpoints.favouriteStopsPath, 1, ctx) {

    override fun convertResponse(callResponse: okhttp3.Response): Response? {
        // The tag here is the same literal that getTaskTag returns, so the two must be kept in
        // step.
        return parseBody(callResponse, "59WF", StopsResponse::class.java)
    }

    override fun getTaskTag(): String = "59WF"
}
