/*
 * Requests the current account's profile from the account endpoint and parses the body into a
 * ProfileResponse, using the tag that getTaskTag returns.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.accounts.ProfileResponse
import it.fenvivo.generic.rest.response.base.Response

/**
 * Reads the signed-in user's profile.
 */
class ProfileTask(ctx: Context) : ApiRequest2(AccountUrls.meUrl, 1, ctx) {

    override fun getTaskTag(): String = "fda0052"

    override fun getContentType(): String = "text/plain; charset=utf-8"

    override fun convertResponse(callResponse: okhttp3.Response): Response =
        parseBody(callResponse, getTaskTag(), ProfileResponse::class.java)
}

/**
 * ProfileFetchTask is only a second name for ProfileTask.
 */
typealias ProfileFetchTask = ProfileTask
