/*
 * Posts a push token and a device id as a form body to the devices endpoint. It differs from
 * RegisterDeviceTask by sending device_id instead of a name and by taking a non-null token.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.appmanager.RegisterDeviceResponse
import it.fenvivo.generic.rest.response.base.Response

/**
 * Registers a new push token of this device with the back end.
 */
class RegisterTokenRequest(token: String, deviceId: String, ctx: Context) :
    ApiRequest2(ApiEndpoints.devicesPath, 10, ctx) {

    /**
     * Both values are sent exactly as given; no fallback is applied.
     */
    init {
        putString("registration_id", token)
        putString("device_id", deviceId)
    }

    override fun getTaskTag(): String = "rgTkn"

    override fun getContentType(): String = "application/x-www-form-urlencoded; charset=utf-8"

    override fun convertResponse(callResponse: okhttp3.Response): Response =
        parseBody(callResponse, getTaskTag(), RegisterDeviceResponse::class.java)
}
