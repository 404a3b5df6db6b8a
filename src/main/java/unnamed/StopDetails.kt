/*
 * Holds one stop as read by Gson, with each field filled from the JSON key in its SerializedName.
 * Keys absent from the JSON keep the initializer, so rechargeCard defaults to false and distance
 * defaults to 0.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class StopDetails {
    @SerializedName("name")
    val stopName: String? = null

    @SerializedName("address")
    val address: String? = null

    @SerializedName("recharge_card")
    val rechargeCard: Boolean? = false

    @SerializedName("city")
    val city: String? = null

    @SerializedName("distance")
    val distance: Int? = 0

    @SerializedName("lat")
    val latitude: Double? = null

    @SerializedName("lon")
    val longitude: Double? = null

    @SerializedName("id")
    private val stopId: Int? = null

    @SerializedName("description")
    private val description: String? = null

    @SerializedName("shop_id")
    private val shopId: String? = null
}
