/*
 * Attaches the session token as an Authorization header when the request is built; on an
 * unauthorized reply it exchanges the refresh token through LoginTask, stores the new token in
 * AppSession, replaces the header and runs the request again.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.accounts.TokenResponse
import it.fenvivo.generic.rest.response.base.Response

abstract class ApiRequest2(url: String, method: Int, ctx: Context) : ApiRequest(url, method, ctx) {
    private var retryCount: Int = 0

    /**
     * Set once at construction, so a request built without a token never attempts a refresh.
     */
    private val hasAuthToken: Boolean

    init {
        val authToken = AppSession.getInstance().getToken()

        if (authToken != null) {
            hasAuthToken = true

            val value = String.format("%s %s", authToken.tokenType, authToken.accessToken)
            Logger.log("BaseAuthApi", "Authorization header set")
            addHeader("Authorization", value)
        } else {
            hasAuthToken = false
        }
    }

    override fun execute(): Response? {
        var response = super.execute()

        // The post-increment lets only the first 401 through: 0 < 1 passes and sets retryCount to
        // 1, so a 401 from the re-run below fails 1 < 1 and is returned unchanged.
        if (hasAuthToken && response != null && !response.isSuccess && (response.statusCode == 401 || response.errorCode == "401") && retryCount++ < 1) {
            val authToken = AppSession.getInstance().getToken()

            if (authToken != null) {
                val refreshToken = if (authToken.refreshToken != null) authToken.refreshToken!! else ""
                val loginResponse: Response? = LoginTask(refreshToken, getContext()!!).execute()

                if (loginResponse != null && loginResponse.isSuccess) {
                    val tokenResponse: TokenResponse = loginResponse as TokenResponse
                    AppSession.getInstance().saveToken(tokenResponse)

                    addHeader("Authorization", tokenResponse.tokenType + " " + tokenResponse.accessToken)
                    response = this.execute()
                }
            }
        }

        return response
    }
}
