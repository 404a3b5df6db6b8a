/*
 * Holds the account that Gson reads from the "profile" key of a response; getProfile returns it,
 * or null when the key is missing.
 */
package it.fenvivo.generic.rest.response.smarticket.greenapes

import it.fenvivo.generic.rest.response.base.Response
import unnamed.GreenApesAccount
import com.google.gson.annotations.SerializedName

class GreenApesProfileResponse : Response() {
    @SerializedName("profile")
    private var profile: GreenApesAccount? = null

    fun getProfile(): GreenApesAccount? = profile
}
