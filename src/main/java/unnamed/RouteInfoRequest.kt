/*
 * Fetches route information for one route id and turns the HTTP reply into a Response.
 * convertResponse reads the status code and body through readBody, parses the body with Gson into
 * a RouteResponse and stores the status code on it.
 */
package unnamed

import android.content.Context

import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.infomobile.RouteResponse
import it.fenvivo.generic.utils.GsonWrapper

class RouteInfoRequest(
    ctx: Context,
    routeId: String
) : ApiRequest2(
    ApiEndpoints.formatRouteUrl(routeId),
    1,
    ctx
) {

    override fun convertResponse(callResponse: okhttp3.Response): Response? {
        return try {
            val (statusCode, body) = readBody(callResponse, Companion.tag)

            val gson = GsonWrapper.instance

            val result = gson.fromJson(
                body,
                RouteResponse::class.java
            )


            result.apply {
                this.statusCode = statusCode
            }
        } catch (e: Exception) {
            Logger.logException(e)
            Response(false)
        }
    }

    override fun getTaskTag(): String = Companion.tag

    override fun getContentType(): String = "text/plain; charset=utf-8"

    companion object {
        val tag = "Zci"
    }
}
