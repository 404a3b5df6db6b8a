/*
 * Builds a request to the route-types endpoint with an optional agency filter and a detail flag as
 * parameters, then parses the HTTP response body into a RouteTypesResponse.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.infomobile.RouteTypesResponse

class RouteTypesRequest(ctx: Context, agencyId: String?, showDetails: Boolean = false) : ApiRequest2(ApiEndpoints.routeTypesPath, 1, ctx) {

    init {
        // A null or empty agency id leaves agency_id out of the parameters, while detail is always
        // added.
        agencyId?.let {
            if (it.isNotEmpty())
                putString("agency_id", it)
        }
        putBoolean("detail", showDetails)
    }

    override fun convertResponse(callResponse: okhttp3.Response): Response? {
        // Passes the same string that getTaskTag returns.
        return parseBody(
            callResponse,
            "6CKeEe",
            RouteTypesResponse::class.java
        )
    }

    override fun getTaskTag(): String {
        return "6CKeEe"
    }

    override fun getContentType(): String = "application/json; charset=utf-8"

    companion object
}
