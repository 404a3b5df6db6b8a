/*
 * Sends a request to the travel records endpoint with a JSON content type and parses the reply
 * into a CreateTravelRecordResponse under its task tag.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.fut.CreateTravelRecordResponse

/** Opens a new travel record for the signed-in user; the reply carries its id. */
class CreateTravelRecordRequest(ctx: Context) : ApiRequest2(ApiUrls.getTravelRecordsUrl(), 10, ctx) {

    override fun getTaskTag(): String = "zMrbj9sK"

    override fun getContentType(): String = "application/json; charset=utf-8"

    override fun convertResponse(callResponse: okhttp3.Response): Response {
        return parseBody(callResponse, getTaskTag(), CreateTravelRecordResponse::class.java)
    }
}
