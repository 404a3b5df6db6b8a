package unnamed

import com.google.gson.annotations.SerializedName

class Agency2 {
    @SerializedName("agency_id")
    var code: String? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("email")
    var email: String? = null

    @SerializedName("app_package")
    var appPackage: String? = null

    @SerializedName("logo_url")
    var logoUrl: String? = null
}
