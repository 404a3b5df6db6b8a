/*
 * Gson model of a station JSON object. Only name and address are readable outside; id, full
 * address, city and agency are filled but stay private.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class Station {
    @SerializedName("id")
    private var stopId: Int? = null
    @SerializedName("name")
    var name: String? = null
        private set
    @SerializedName("full_address")
    private var fullAddress: String? = null
    @SerializedName("city")
    private var city: String? = null
    @SerializedName("address")
    var address: String? = null
        private set
    @SerializedName("agency")
    private var agency: Agency2? = null
}
