/*
 * Builds a form-encoded request to the account conversion URL that sends a username and password
 * together with the client id, client secret and a custom grant type, and parses the reply body
 * into a ConvertAccountResponse.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.accounts.ConvertAccountResponse
import it.fenvivo.generic.rest.response.base.Response

class CredentialsRequest(
    username: String,
    password: String,
    ctx: Context
) : ApiRequest2(AccountUrls.convertAccountUrl, 10, ctx) {

    override fun getTaskTag(): String {
        return "X52cO0ct"
    }

    override fun getContentType(): String {
        return "application/x-www-form-urlencoded; charset=utf-8"
    }

    /**
     * The fields are added during construction, so they are in place before the request can be
     * sent.
     */
    init {
        putString("username", username)
        putString("password", password)
        putString("client_id", getClientId(ctx))
        putString("client_secret", getClientSecret(ctx))
        putString("grant_type", "smarticket_credentials")
    }

    override fun convertResponse(callResponse: okhttp3.Response): Response {
        return parseBody(
            callResponse,
            "X52cO0ct",
            ConvertAccountResponse::class.java
        )
    }

    companion object
}
