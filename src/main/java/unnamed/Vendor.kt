/*
 * Gson model of a vendor; every field is nullable and stays null when its key is missing from the
 * JSON.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class Vendor {
    @SerializedName("id")
    var id: Int? = null

    /**
     * code is read from the agency_id key, not from a key named code.
     */
    @SerializedName("agency_id")
    var code: String? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("email")
    var email: String? = null

    @SerializedName("phone")
    var phone: String? = null

    @SerializedName("logo_url")
    var logoUrl: String? = null

    @SerializedName("app_package")
    var appPackage: String? = null

    @SerializedName("address")
    var address: String? = null

    @SerializedName("city")
    var city: String? = null

    @SerializedName("website")
    var website: String? = null

    @SerializedName("contact_email")
    var contactEmail: String? = null

    @SerializedName("vat_number")
    var vatNumber: String? = null
}
