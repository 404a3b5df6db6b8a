package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.DataMessageResponse
import it.fenvivo.generic.rest.response.base.Response

/**
 * Request for one reward, built from its URL; the 10 passed to the base request is kept as given.
 */
class ClaimRewardRequest(
    rewardId: String,
    ctx: Context
) : ApiRequest2(ApiUrls.rewardUrl(rewardId), 10, ctx) {
    override val taskTag: String
        get() = "8PX9dIV"
    override val contentType: String
        get() = "application/json; charset=utf-8"

    /**
     * The response body is always parsed as a DataMessageResponse, tagged with this request's task
     * tag.
     */
    override fun parseResponse(callResponse: okhttp3.Response): Response {
        return parseResponseAs(callResponse, taskTag, DataMessageResponse::class.java)
    }

    companion object {
    }
}
