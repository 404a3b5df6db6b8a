package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response

/**
 * Both passwords are sent as form parameters, converted to String at construction.
 */
class ChangePasswordRequest(currentPassword: CharSequence, newPassword: CharSequence, ctx: Context)
: ApiRequest2(AccountUrls.getRegisterUrl(), 10, ctx) {

  init {

    addParameter("current_password", currentPassword.toString())
    addParameter("new_password", newPassword.toString())

  }

  companion object {
  }

  /**
   * Matches the form-encoded parameters added in init.
   */
  override fun getContentType(): String? {
    return "application/x-www-form-urlencoded; charset=utf-8"
  }

  override fun parseResponse(callResponse: okhttp3.Response): it.fenvivo.generic.rest.response.base.Response? {
      // Decodes the body into the generic Response type for this endpoint.
      return parseBody<Response>(callResponse, endpoint, Response::class.java)
  }

  override fun getEndpoint(): String {

    return "VTu86"
  }
}
