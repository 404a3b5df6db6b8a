/*
 * Builds an account request that sends the current and new password as URL-encoded form fields to
 * the password-change URL and parses the reply into the generic Response type.
 */
package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response

class ChangePasswordRequest(currentPassword: CharSequence, newPassword: CharSequence, ctx: Context)
: ApiRequest2(AccountUrls.passwordChangeUrl, 10, ctx) {

  init {

    putString("current_password", currentPassword.toString())
    putString("new_password", newPassword.toString())

  }

  companion object {
  }

  override fun getContentType(): String {
    return "application/x-www-form-urlencoded; charset=utf-8"
  }

  override fun convertResponse(callResponse: okhttp3.Response): it.fenvivo.generic.rest.response.base.Response? {
      // The same tag getTaskTag returns is passed to parseBody, so the two must stay in step.
      return parseBody(callResponse, getTaskTag(), Response::class.java)
  }

  override fun getTaskTag(): String {

    return "VTu86"
  }
}
