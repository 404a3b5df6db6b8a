package unnamed

import android.net.Uri
import android.os.Bundle

class AuthDialogBuilder : WebDialogBase {

    constructor(action: String, params: Bundle?) : super(action, params) {
        // A null params bundle is replaced with an empty one before the URI is built.
        this.uri = buildUri(action, params ?: Bundle())
    }

    companion object {
        /**
         * "oauth" uses the fixed authorize path. Any other action goes under the Graph API version
         * prefix plus "/dialog/".
         */
        fun buildUri(action: String, parameters: Bundle?): Uri =
            if ("oauth" == action) {
                UrlBuilder.buildUrl(DomainConfig.getDomain(), "oauth/authorize", parameters)
            } else {
                UrlBuilder.buildUrl(DomainConfig.getDomain(), SdkSettings.getGraphApiVersion() + "/dialog/" + action, parameters)
            }
    }
}
