/*
 * Posts the new account's email and password as a form body together with the app's client id and
 * secret, and parses the answer into a RegisterResponse.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.accounts.RegisterResponse
import it.fenvivo.generic.rest.response.base.Response

/**
 * Signs a new account up by email and password.
 */
class RegisterTask(email: String, password: String, ctx: Context) : ApiRequest(AccountUrls.registerUrl, 10, ctx) {

    init {
        putString("email", email)
        putString("password", password)
        // The client id and secret are read through the base class with the caller's context and
        // sent next to the user's own fields.
        putString("client_id", getClientId(ctx))
        putString("client_secret", getClientSecret(ctx))
    }

    override fun getTaskTag(): String = "3JX1"

    override fun getContentType(): String = "application/x-www-form-urlencoded; charset=utf-8"

    override fun convertResponse(callResponse: okhttp3.Response): Response =
        parseBody(callResponse, getTaskTag(), RegisterResponse::class.java)
}
