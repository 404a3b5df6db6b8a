/*
 * Gson-mapped holder for one routing step: JSON keys bind by @SerializedName to nullable fields,
 * so any key absent from the input leaves its field null.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class NavigationInstruction {
    @SerializedName("elevation")
    private var elevation: List<*>? = null

    @SerializedName("lat")
    private var lat: Double? = null

    @SerializedName("bogusName")
    private var bogusName: Boolean? = null

    @SerializedName("lon")
    private var lon: Double? = null

    @SerializedName("stayOn")
    private var stayOn: Boolean? = null

    @SerializedName("area")
    private var area: Boolean? = null

    @SerializedName("distance")
    private var distance: Double? = null

    @SerializedName("relativeDirection")
    private var relativeDirection: String? = null

    @SerializedName("absoluteDirection")
    private var absoluteDirection: String? = null

    /**
     * streetName is the only field that outside code can read; its setter is private, so callers
     * cannot change it.
     */
    @SerializedName("streetName")
    var streetName: String? = null
        private set
}
