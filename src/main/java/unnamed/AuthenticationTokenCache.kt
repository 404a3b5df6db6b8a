@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package unnamed

import android.content.Context
import android.content.SharedPreferences
import com.facebook.AuthenticationToken
import org.json.JSONException
import com.facebook.FacebookSdk

/**
 * Reads and writes AuthenticationToken information from a cache.
 *
 * By default, the cache is backed by SharedPreferences.
 */
class AuthenticationTokenCache {
    private val sharedPreferences: SharedPreferences

    constructor(sharedPreferences: SharedPreferences) {
        this.sharedPreferences = sharedPreferences
    }

    /**
     * Uses the SDK application context, so FacebookSdk must be initialised before this constructor
     * runs.
     */
    constructor() : this(
        FacebookSdk.getApplicationContext()
            .getSharedPreferences("com.facebook.AuthenticationTokenManager.SharedPreferences", Context.MODE_PRIVATE)
    )

    /**
     * Save an AuthenticationToken to the SharedPreferences.
     *
     * @param authenticationToken AuthenticationToken to save.
     */
    fun saveToken(authenticationToken: AuthenticationToken) {
        // Serialization errors are swallowed: the earlier cached token stays and the caller gets
        // no signal.
        try {
            val jsonObject = authenticationToken.toJSONObject()
            // apply() writes to disk asynchronously, but the new value is readable from this
            // SharedPreferences at once.
            sharedPreferences
                .edit()
                .putString("com.facebook.AuthenticationManager.CachedAuthenticationToken", jsonObject.toString())
                .apply()
        } catch (ignored: JSONException) {
        }

    }

    /**
     * Clear the saved AuthenticationToken from the SharedPreferences.
     */
    fun clearCache() {
        // Removes only the token key and leaves the rest of the preference file.
        sharedPreferences
            .edit()
            .remove("com.facebook.AuthenticationManager.CachedAuthenticationToken")
            .apply()
    }

    companion object
}
