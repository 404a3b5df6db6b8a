/*
 * Token payload returned to the account calls. After reading, it turns the relative lifetime into
 * an absolute expiry time. toAuthToken copies the access token, refresh token and token type into
 * credentials.
 */
package it.fenvivo.generic.rest.response.accounts

import it.fenvivo.generic.rest.response.base.Response
import java.util.Calendar
import unnamed.AuthCredentials
import com.google.gson.annotations.SerializedName

open class TokenResponse : Response() {

    @SerializedName("token_type")
    var tokenType: String? = null

    @SerializedName("access_token")
    var accessToken: String? = null

    @SerializedName("expires_in")
    private var expiresIn: Int = 0 //seconds

    @SerializedName("refresh_token")
    private var refreshToken: String? = null

    @SerializedName("expiration")
    private var expiration: Long = 0
    // now plus expiresIn

    public override fun afterRead() {
        super.afterRead()
        // A zero lifetime leaves expiration as read. Otherwise expiration becomes now plus
        // expiresIn seconds, in epoch milliseconds; for example, 3600 gives a time one hour after
        // reading.
        if (0 != expiresIn) {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.SECOND, expiresIn)
            expiration = calendar.timeInMillis
        }
    }

    fun toAuthToken(): AuthCredentials {
        val authToken = AuthCredentials()
        authToken.accessToken = accessToken
        authToken.refreshToken = refreshToken
        authToken.tokenType = tokenType
        return authToken
    }

}
