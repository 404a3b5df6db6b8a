/*
 * Builds the form body of a token request. Every login carries the client credentials, followed by
 * either the password grant or the refresh-token grant.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.accounts.TokenResponse
import it.fenvivo.generic.rest.response.base.Response

/**
 * Asks the token endpoint for a token, by email and password or by a refresh token.
 */
class LoginTask private constructor(ctx: Context) : ApiRequest(AccountUrls.tokenUrl, 10, ctx) {

    constructor(email: String, password: String, ctx: Context) : this(ctx) {
        putString("username", email)
        putString("password", password)
        putString("grant_type", "password")
    }

    constructor(refreshToken: String, ctx: Context) : this(ctx) {
        putString("refresh_token", refreshToken)
        putString("grant_type", "refresh_token")
    }

    /**
     * Kotlin runs this init block in the primary constructor, before either secondary constructor
     * body, so the client fields always come first.
     */
    init {
        putString("client_id", getClientId(ctx))
        putString("client_secret", getClientSecret(ctx))
    }

    override fun getTaskTag(): String = "OUS"

    /**
     * Form-encoded, to match the key/value fields that putString collects.
     */
    override fun getContentType(): String = "application/x-www-form-urlencoded; charset=utf-8"

    override fun convertResponse(callResponse: okhttp3.Response): Response =
        parseBody(callResponse, getTaskTag(), TokenResponse::class.java)
}
