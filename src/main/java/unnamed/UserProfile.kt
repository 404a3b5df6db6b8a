/*
 * Holds a token and registration flag, serialized by Gson.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class UserProfile(@field:SerializedName("token") val token: String = "",
@field:SerializedName("registered") var registered: Boolean = false)
