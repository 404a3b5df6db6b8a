/*
 * Requests one page of travel records and parses it into a TravelRecordListResponse under the tag
 * that getTaskTag returns.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.fut.TravelRecordListResponse

/**
 * Reads one page of the signed-in user's sessions (travel records).
 */
class SessionsRequestTask(ctx: Context, page: Int) : ApiRequest2(ApiUrls.getTravelRecordsUrl(), 1, ctx) {

    init {
        // The page number is sent exactly as given; no lower bound is applied.
        putNumber("page", page)
    }

    override fun getTaskTag(): String = "9dw"

    override fun convertResponse(callResponse: okhttp3.Response): Response =
        parseBody(callResponse, getTaskTag(), TravelRecordListResponse::class.java)
}
