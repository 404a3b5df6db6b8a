package unnamed

import android.net.Uri
import android.os.Bundle
import com.facebook.internal.CustomTab as WebDialogBase
import com.facebook.internal.ServerProtocol as DomainConfig
import com.facebook.internal.Utility as UrlBuilder
import com.facebook.FacebookSdk as SdkSettings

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
                UrlBuilder.buildUri(DomainConfig.getInstagramDialogAuthority(), "oauth/authorize", parameters)
            } else {
                UrlBuilder.buildUri(DomainConfig.getDialogAuthority(), SdkSettings.getGraphApiVersion() + "/dialog/" + action, parameters)
            }
    }
}
