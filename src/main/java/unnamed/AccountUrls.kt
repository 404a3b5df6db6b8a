/*
 * Builds the account and authentication endpoint URLs once, when the companion object is first
 * initialised, by joining each relative path onto one shared base address in withBaseUrl. Every
 * value is a read-only string fixed at that point; callers read the public ones like static
 * constants, and the private ones can be read only inside this class.
 */
package unnamed

class AccountUrls {
    companion object {
        private val requestAccessUrl: String
        val tokenUrl: String
        val deleteRequestUrl: String
        val deleteConfirmUrl: String
        val changeEmailRequestUrl: String
        private val changeEmailConfirmUrl: String
        val meUrl: String
        val registerUrl: String
        val convertAccountUrl: String
        val passwordResetUrl: String
        val passwordChangeUrl: String
        val confirmEmailRequestUrl: String
        val sendConfirmUrl: String
        val logoutUrl: String
        private val facebookConvertTokenUrl: String

        /**
         * The strings are joined with no separator. The base ends with a slash, so each path must
         * not start with one; for example "auth/token/" becomes base + "auth/token/".
         */
        private fun withBaseUrl(aPath: String): String {
            return "https://auth.service.example/api/v1/" + aPath
        }

        /**
         * Runs once, on first access to the companion. None of the properties has an initialiser,
         * so each one must be assigned here.
         */
        init {
            requestAccessUrl = withBaseUrl("auth/request_access/")
            tokenUrl = withBaseUrl("auth/token/")
            deleteRequestUrl = withBaseUrl("accounts/account/delete-request/")
            deleteConfirmUrl = withBaseUrl("accounts/account/delete-confirm/")
            changeEmailRequestUrl = withBaseUrl("accounts/email/change-request/")
            changeEmailConfirmUrl = withBaseUrl("accounts/email/change-confirm/")
            meUrl = withBaseUrl("accounts/users/me/")
            registerUrl = withBaseUrl("auth/register/")
            convertAccountUrl = withBaseUrl("auth/convert_account/")
            passwordResetUrl = withBaseUrl("auth/password/reset/")
            passwordChangeUrl = withBaseUrl("auth/password/change/")
            confirmEmailRequestUrl = withBaseUrl("accounts/email/confirm-request/")
            sendConfirmUrl = withBaseUrl("auth/email/send_confirm/")
            logoutUrl = withBaseUrl("auth/logout/")
            facebookConvertTokenUrl = withBaseUrl("auth/facebook/convert_token/")
        }
    }
}
