/*
 * Gson maps the token reply's snake_case keys onto these fields. A key missing from the JSON
 * leaves its field null.
 */
package unnamed

import com.google.gson.annotations.SerializedName

/**
 * The session's OAuth token as TokenResponse hands it on and AppSession keeps it.
 */
class AuthCredentials {
    @SerializedName("access_token")
    var accessToken: String? = null

    @SerializedName("refresh_token")
    var refreshToken: String? = null

    @SerializedName("token_type")
    var tokenType: String? = null
}
