package it.fenvivo.generic.rest.response.appmanager

import it.fenvivo.generic.rest.response.base.Response
import com.google.gson.annotations.SerializedName as p42

class RegisterDeviceResponse : Response() {

    @p42("data")
    private var data: DeviceRegistration? = null

    /**
     * Yields null when the data payload is absent.
     */
    val registrationId: String?
        get() = if (data != null) data!!.registrationId else null

    /**
     * Inner class, so each instance keeps a reference to its enclosing response.
     */
    inner class DeviceRegistration {
        @p42("registration_id")
        var registrationId: String? = null

        @p42("name")
        private val name: String? = null

    }

}
