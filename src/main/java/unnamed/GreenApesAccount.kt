/*
 * Gson-mapped account record whose private, nullable fields bind to the JSON keys id, user,
 * username_greenapes and is_enabled.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class GreenApesAccount {
    @SerializedName("id")
    private var accountId: Int? = null

    @SerializedName("user")
    private var userId: Int? = null

    @SerializedName("username_greenapes")
    private var username: String? = null

    @SerializedName("is_enabled")
    private var enabled: Boolean? = null
}
