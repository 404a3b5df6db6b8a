/*
 * Sends to the end URL of the given activity, declared as JSON, and parses the reply as
 * UserActivityResponse under its own tag.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.fut.UserActivityResponse

/** Ends one user activity (a leg of a travel record); a non-empty end time is sent with it. */
class UserActivityRequest(userActivityId: String, end: String, ctx: Context) :
    ApiRequest2(ApiUrls.endUserActivityUrl(userActivityId), 10, ctx) {

    init {
        // An empty end leaves the key out of the request instead of sending an empty value.
        if (end.isNotEmpty()) putString("end", end)
    }

    override fun getTaskTag(): String = "6uYTDt9"

    override fun getContentType(): String = "application/json; charset=utf-8"

    override fun convertResponse(callResponse: okhttp3.Response): Response {
        return parseBody(callResponse, getTaskTag(), UserActivityResponse::class.java)
    }
}
