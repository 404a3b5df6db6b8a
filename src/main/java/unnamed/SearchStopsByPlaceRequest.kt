/*
 * Sends the typed text as the "q" parameter and parses the matching stops into a
 * SearchStopsByPlaceResponse.
 */
package unnamed

import android.content.Context

import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.smarticket.SearchStopsByPlaceResponse

/** Stops whose name or place matches the typed text. */
class SearchStopsByPlaceRequest(
        query: CharSequence, ctx: Context
) : ApiRequest2(ApiConfig2.stopsSearchPath, 1, ctx) {

    override fun getTaskTag() = "SearchStopsByPlace"
    override fun convertResponse(callResponse: okhttp3.Response): Response =
            parseBody(callResponse, getTaskTag(), SearchStopsByPlaceResponse::class.java)
    override fun getContentType() = "text/plain; charset=utf-8"
    init {
        // The CharSequence is copied to a String once here, so later edits to an editable query do
        // not change this request.
        putString("q", query.toString())
    }
}
