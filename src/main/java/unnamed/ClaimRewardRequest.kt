/*
 * Builds a request to the reward URL for the given reward id and sends it as JSON. The reply body
 * is parsed into a DataMessageResponse under this request's task tag.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.DataMessageResponse
import it.fenvivo.generic.rest.response.base.Response

class ClaimRewardRequest(
    rewardId: String,
    ctx: Context
) : ApiRequest2(ApiUrls.requestRewardUrl(rewardId), 10, ctx) {
    override fun getTaskTag(): String = "8PX9dIV"
    override fun getContentType(): String = "application/json; charset=utf-8"

    override fun convertResponse(callResponse: okhttp3.Response): Response {
        return parseBody(callResponse, getTaskTag(), DataMessageResponse::class.java)
    }

    companion object {
    }
}
