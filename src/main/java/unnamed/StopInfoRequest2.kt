/*
 * Requests one stop's details from a URL built from its id. The JSON body is parsed into a
 * StopResponse through the shared parseBody helper.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.infomobile.StopResponse

class StopInfoRequest2(stopId: String, ctx: Context) : ApiRequest2(ApiEndpoints.formatStopUrl(stopId), 1, ctx) {

    companion object {}

    override fun convertResponse(callResponse: okhttp3.Response): Response {
        // The operation code given to parseBody matches getTaskTag().
        return parseBody(callResponse, "21bb", StopResponse::class.java)
    }

    override fun getTaskTag(): String = "21bb"

    /**
     * This request declares JSON, while RouteStopsTask sends plain text.
     */
    override fun getContentType(): String = "application/json; charset=utf-8"
}
