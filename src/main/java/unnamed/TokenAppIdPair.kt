/*
 * Pairs an access token string with an application id as a serializable value whose equality and
 * hash use both fields. Java serialization goes through the nested proxy: writeReplace writes a
 * TokenAppIdPairProxy, and its readResolve rebuilds a TokenAppIdPair through the constructor that
 * turns an empty token into null.
 */
package unnamed

import com.facebook.AccessToken
import java.io.ObjectStreamException
import java.io.Serializable
import com.facebook.FacebookSdk
import com.facebook.internal.Utility

class TokenAppIdPair : Serializable {
    val accessToken: String?
    val applicationId: String

    /**
     * Takes the token string from the AccessToken and the application id currently set in
     * FacebookSdk.
     */
    constructor(accessToken: AccessToken) : this(accessToken.token, FacebookSdk.getApplicationId())

    constructor(accessTokenString: String?, applicationId: String) {
        // An empty token becomes null, so pairs built from "" and from null are equal.
        this.accessToken = if (Utility.isNullOrEmpty(accessTokenString)) null else accessTokenString
        this.applicationId = applicationId
    }

    override fun equals(other: Any?): Boolean {
        if (other !is TokenAppIdPair) {
            return false
        }
        val otherPair: TokenAppIdPair = other
        return (Utility.areObjectsEqual(otherPair.accessToken, accessToken)
                && Utility.areObjectsEqual(otherPair.applicationId, applicationId))
    }

    override fun hashCode(): Int {
        // A null token hashes as the empty string, which keeps hashCode consistent with equals.
        return (accessToken ?: "").hashCode() xor applicationId.hashCode()
    }

    @Throws(ObjectStreamException::class)
    private fun writeReplace(): Any {
        return TokenAppIdPairProxy(accessToken, applicationId)
    }

    companion object {
        private const val serialVersionUID = 1L
    }

    /*
     * Forma serializzata di TokenAppIdPair, ricostruita con readResolve
     */
    class TokenAppIdPairProxy(
        private val tokenString: String?,
        private val appId: String
    ) :
        Serializable {
        @Throws(ObjectStreamException::class)
        private fun readResolve(): Any {
            return TokenAppIdPair(tokenString, appId)
        }

        companion object {
            /**
             * Streams written with this proxy can only be read back while this value stays
             * unchanged.
             */
            private const val serialVersionUID: Long = -2488473066578201069L
        }
    }
}
