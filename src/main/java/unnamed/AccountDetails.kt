package unnamed

import com.google.gson.annotations.SerializedName

/**
 * The signed-in account as the accounts endpoints return it.
 */
class AccountDetails {
    @SerializedName("email")
    var email: String? = null
}
