package it.fenvivo.generic.rest.response.accounts

import it.fenvivo.generic.rest.response.base.Response
import java.util.Calendar
import unnamed.AuthCredentials
import com.google.gson.annotations.SerializedName as p42

open class TokenResponse : Response() {

    @p42("token_type")
    var tokenType: String? = null

    @p42("access_token")
    var accessToken: String? = null

    @p42("expires_in")
    private var expiresIn: Int = 0 //seconds

    @p42("refresh_token")
    private var refreshToken: String? = null

    @p42("expiration")
    private var expiration: Long = 0
    // now plus expiresIn

    public override fun afterRead() {
        super.afterRead()
        // A zero lifetime leaves expiration as it is, so any stored value is kept.
        if (0 != expiresIn) {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.SECOND, expiresIn)
            expiration = calendar.timeInMillis
        }
    }

    /**
     * Carries only the token strings; the expiration is not copied.
     */
    fun toAuthToken(): AuthCredentials {
        val authToken = AuthCredentials()
        authToken.accessToken = accessToken
        authToken.refreshToken = refreshToken
        authToken.tokenType = tokenType
        return authToken
    }

}
