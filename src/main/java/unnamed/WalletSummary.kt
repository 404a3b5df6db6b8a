/*
 * Gson writes the private fields, and the same-named functions are the only read access, so
 * callers cannot change them. Each function gives null when its key was missing.
 */
package unnamed

import com.google.gson.annotations.SerializedName

/**
 * The user's wallet as the server sums it up: counts shown on the activities screen.
 */
class WalletSummary {
    @SerializedName("sessions_count")
    private val sessionsCount: Int? = null

    @SerializedName("redeemable_offers_count")
    private val redeemableOffersCount: Int? = null

    @SerializedName("green_initiatives")
    private val greenInitiatives: Int? = null

    @SerializedName("notifications_count")
    private val notificationsCount: Int? = null

    fun sessionsCount() = sessionsCount

    fun redeemableOffersCount() = redeemableOffersCount

    fun greenInitiatives() = greenInitiatives

    fun notificationsCount() = notificationsCount
}
