@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package unnamed

import android.content.Context
import android.content.SharedPreferences
import com.facebook.Profile
import org.json.JSONException
import org.json.JSONObject
import com.facebook.FacebookSdk

/**
 * This class provides a client-side cache for the user's profile, backed by
 * shared preferences.
 */
internal class ProfileCache {
    /**
     * Opened once per instance in init from the Facebook SDK's application context, so the SDK
     * must be initialised before this class is constructed.
     */
    private val sharedPreferences: SharedPreferences

    init {
        sharedPreferences = FacebookSdk.getApplicationContext().getSharedPreferences(
            CACHED_PROFILE_PREFS_NAME,
            Context.MODE_PRIVATE
        )
    }

    /**
     * Returns null both when nothing is stored and when the stored JSON cannot be parsed; an
     * unparsable entry is left in place.
     */
    fun loadProfile(): Profile? {
        val jsonString = sharedPreferences.getString(CACHED_PROFILE_KEY, null)
        if (jsonString != null) {
            try {
                val jsonObject = JSONObject(jsonString)
                return Profile(jsonObject)
            } catch (je: JSONException) {
            }
        }
        return null
    }

    /**
     * A profile whose toJSONObject returns null is not written, so any earlier cached profile
     * stays unchanged.
     */
    fun saveProfile(profile: Profile) {
        val jsonObject = profile.toJSONObject()
        if (jsonObject != null) {
            sharedPreferences
                .edit()
                .putString(CACHED_PROFILE_KEY, jsonObject.toString())
                .apply()
        }
    }

    /**
     * apply updates the in-memory preferences at once and writes them to disk in the background.
     */
    fun clearProfile() {
        sharedPreferences.edit().remove(CACHED_PROFILE_KEY).apply()
    }

    companion object {
        private const val CACHED_PROFILE_KEY = "com.facebook.ProfileManager.CachedProfile"
        private const val CACHED_PROFILE_PREFS_NAME =
            "com.facebook.AccessTokenManager.SharedPreferences"
    }
}
