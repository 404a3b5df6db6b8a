/*
 * Posts the registration id and a device name as a form body to the devices endpoint and parses
 * the answer into a RegisterDeviceResponse.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.appmanager.RegisterDeviceResponse
import it.fenvivo.generic.rest.response.base.Response

/**
 * Registers this device's push registration id under a device name.
 */
class RegisterDeviceTask(registrationId: String?, deviceName: String, ctx: Context) :
    ApiRequest2(ApiEndpoints.devicesPath, 10, ctx) {

    init {
        // A null registration id is sent as an empty string, so the field is always present in the
        // body.
        putString("registration_id", registrationId ?: "")
        putString("name", deviceName)
    }

    override fun getTaskTag(): String = "j09HwS8"

    override fun getContentType(): String = "application/x-www-form-urlencoded; charset=utf-8"

    override fun convertResponse(callResponse: okhttp3.Response): Response =
        parseBody(callResponse, getTaskTag(), RegisterDeviceResponse::class.java)
}
