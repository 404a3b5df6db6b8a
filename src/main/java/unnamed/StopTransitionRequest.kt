/*
 * Sends the stop id under stop_id, declared as JSON, to the travel record's stop_transition path.
 * The path is the travel records URL followed by the record id. The reply is parsed as
 * StopTransitionResponse under the request's own task tag.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.fut.StopTransitionResponse

/** Tells the travel record that the user has reached a stop of the trip. */
class StopTransitionRequest(ctx: Context, travelRecordId: String, stopId: String) :
    ApiRequest2(ApiUrls.getTravelRecordsUrl() + "$travelRecordId/stop_transition/", 10, ctx) {

    init {
        putString("stop_id", stopId)
    }

    override fun getTaskTag(): String = "g2oxA9R"

    override fun getContentType(): String = "application/json; charset=utf-8"

    override fun convertResponse(callResponse: okhttp3.Response): Response {
        return parseBody(callResponse, getTaskTag(), StopTransitionResponse::class.java)
    }
}
