/*
 * Defines an API request to the itineraries endpoint that sends form content and parses the reply
 * body as TripsFroCrowdingResponse. The tag passed to parseBody is the same value that getTaskTag
 * returns.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.infomobile.TripsFroCrowdingResponse

class TripsForCrowdingRequest(ctx: Context) : ApiRequest2(ApiEndpoints.itinerariesPath, 1, ctx) {

    override fun convertResponse(callResponse: okhttp3.Response): Response? {
        return parseBody(callResponse, "afo5", TripsFroCrowdingResponse::class.java)
    }

    override fun getTaskTag(): String {
        return "afo5"
    }

    override fun getContentType(): String {
        return HttpRequests.Companion.FormType.getFormType()
    }

    companion object
}
