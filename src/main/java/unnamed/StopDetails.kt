package unnamed

import com.google.gson.annotations.SerializedName as p42

class StopDetails {
    @p42("name")
    val stopName: String? = null

    @p42("address")
    val address: String? = null

    @p42("recharge_card")
    val rechargeCard: Boolean? = false

    @p42("city")
    val city: String? = null

    /**
     * Defaults to 0 when "distance" is missing from the data.
     */
    @p42("distance")
    val distance: Int? = 0

    @p42("lat")
    val latitude: Double? = null

    @p42("lon")
    val longitude: Double? = null

    @p42("id")
    private val stopId: Int? = null

    @p42("description")
    private val description: String? = null

    @p42("shop_id")
    private val shopId: String? = null
}
