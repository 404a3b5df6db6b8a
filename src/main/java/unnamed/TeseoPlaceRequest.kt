/*
 * Builds its URL from the place id and parses the reply body into a TeseoPlaceResponse, with the
 * content type declared as JSON.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.infomobile.TeseoPlaceResponse

/**
 * Details of one place of the back end's search, by its id: position and viewport.
 */
class TeseoPlaceRequest(ctx: Context, placeId: String) : ApiRequest2(ApiEndpoints.formatPlaceDetailsUrl(placeId), 1, ctx) {

    override fun convertResponse(callResponse: okhttp3.Response): Response {
        // This literal must stay equal to getTaskTag's value, so that parsing and the task use one
        // tag.
        return parseBody(callResponse, "zel6P", TeseoPlaceResponse::class.java)
    }

    override fun getTaskTag(): String {
        return "zel6P"
    }

    override fun getContentType(): String {
        return "application/json; charset=utf-8"
    }
}
