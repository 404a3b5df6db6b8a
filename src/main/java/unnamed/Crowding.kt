/*
 * Four nullable strings that Gson fills from the matching JSON keys, each defaulting to an empty
 * string.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class Crowding(
    @SerializedName("status") var status: String? = "",
    @SerializedName("message") var message: String? = "",
    @SerializedName("color") var color: String? = "",
    @SerializedName("mode_message") var modeMessage: String? = ""
)
