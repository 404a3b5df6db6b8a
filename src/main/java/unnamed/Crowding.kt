package unnamed

import com.google.gson.annotations.SerializedName as p42

/**
 * Crowding info from JSON; every field defaults to an empty string.
 */
data class Crowding(
    @p42("status") var status: String? = "",
    @p42("message") var message: String? = "",
    @p42("color") var color: String? = "",
    @p42("mode_message") var modeMessage: String? = ""
)
