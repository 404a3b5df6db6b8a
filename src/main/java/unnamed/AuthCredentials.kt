package unnamed

/**
 * The stored session token: what TokenResponse.toAuthToken copies, and what ApiRequest2 sends.
 */
class AuthCredentials {
    var tokenType: String? = null
    var accessToken: String? = null
    var refreshToken: String? = null
}
