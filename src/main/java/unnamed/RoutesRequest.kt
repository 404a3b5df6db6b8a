/*
 * Builds an API request for the routes of one route type, whose id is formatted into the endpoint
 * URL, and parses the reply body as a RoutesResponse.
 */
package unnamed

import android.content.Context

import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.infomobile.RoutesResponse

class RoutesRequest(ctx: Context, routeTypeId : Long): ApiRequest2(ApiEndpoints.formatRouteTypeRoutesUrl(routeTypeId), 1, ctx) {

    companion object {}

    override fun getTaskTag(): String = "i2W0r1"

    override fun convertResponse(callResponse: okhttp3.Response): Response = parseBody(callResponse,
            "i2W0r1", RoutesResponse::class.java)

    override fun getContentType(): String = "application/json; charset=utf-8"
}
