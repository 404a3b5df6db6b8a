/*
 * Device registration response; registrationId reads the id from the nested data object and gives
 * null when that object is absent.
 */
package it.fenvivo.generic.rest.response.appmanager

import it.fenvivo.generic.rest.response.base.Response
import com.google.gson.annotations.SerializedName

class RegisterDeviceResponse : Response() {

    @SerializedName("data")
    private var data: DeviceRegistration? = null

    val registrationId: String?
        get() = if (data != null) data!!.registrationId else null

    inner class DeviceRegistration {
        @SerializedName("registration_id")
        var registrationId: String? = null

        @SerializedName("name")
        private val name: String? = null

    }

}
