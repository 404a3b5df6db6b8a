package unnamed

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Every parameter has a default, so a no-argument constructor exists.
 */
class UserProfile(@field:JsonName("token") val token: String = "",
@field:JsonName("registered") var registered: Boolean = false)
