/*
 * Gson fills both fields from the "id" and "email" keys; either stays null when absent.
 */
package unnamed

import com.google.gson.annotations.SerializedName

/**
 * The signed-in user's account as the profile, register and convert-account answers carry it.
 */
class AccountDetails {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("email")
    var email: String? = null
}
