/*
 * Fetches the app's current alerts over the authorized request base and parses the reply into an
 * AlertsResponse, filed under the "alerts" task tag.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.appmanager.AlertsResponse
import it.fenvivo.generic.rest.response.base.Response

/**
 * Reads the app's current alerts.
 */
class AlertsRequest(ctx: Context) : ApiRequest2(ApiEndpoints.alertsPath, 1, ctx) {

    override fun getTaskTag(): String = "alerts"

    override fun getContentType(): String = "text/plain; charset=utf-8"

    override fun convertResponse(callResponse: okhttp3.Response): Response =
        parseBody(callResponse, getTaskTag(), AlertsResponse::class.java)
}
