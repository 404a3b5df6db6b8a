/*
 * Sends an ApiRequest2 to the URL built by ApiEndpoints.formatRemoveFavouriteUrl(stopId), with 10
 * as its second argument, and parses the reply as the base Response. OPERATION_NAME serves as both
 * the parse label and the task tag, and the content type is JSON in UTF-8.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response

class StopInfoRequest(stopId: String, ctx: Context) :
    ApiRequest2(ApiEndpoints.formatRemoveFavouriteUrl(stopId), 10, ctx) {

    companion object {
        private const val OPERATION_NAME = "d3KLUQx"
    }

    override fun convertResponse(callResponse: okhttp3.Response): Response {
        return parseBody(callResponse, OPERATION_NAME, it.fenvivo.generic.rest.response.base.Response::class.java)
    }

    override fun getTaskTag(): String {
        return OPERATION_NAME
    }

    override fun getContentType(): String {
        return "application/json; charset=utf-8"
    }
}
