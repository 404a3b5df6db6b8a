package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response

/**
 * Makes one stop, by id, a favourite of the signed-in user; 10 is passed through to ApiRequest2 unchanged.
 */
class StopRequest(stopId: String, ctx: Context): ApiRequest2(ApiEndpoints.formatMakeFavouriteUrl(stopId), 10, ctx)
{
    companion object {}

    override fun getTaskTag(): String = "v73N9"

    override fun getContentType(): String = "application/json; charset=utf-8"

    /**
     * The body is parsed as JSON into a generic Response, tagged with this request's endpoint.
     */
    override fun convertResponse(callResponse: okhttp3.Response): Response = parseBody(callResponse, getTaskTag(), Response::class.java)
}
