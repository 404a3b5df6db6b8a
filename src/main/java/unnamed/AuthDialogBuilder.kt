/*
 * Builds the address a custom-tab dialog opens. The "oauth" action goes to the Instagram dialog
 * authority's oauth/authorize path, and any other action goes to the dialog authority under the
 * current Graph API version plus "/dialog/<action>".
 */
package unnamed

import android.net.Uri
import android.os.Bundle
import com.facebook.internal.CustomTab
import com.facebook.internal.ServerProtocol
import com.facebook.internal.Utility
import com.facebook.FacebookSdk

class AuthDialogBuilder : CustomTab {

    /**
     * A null params bundle is replaced by an empty one only for building the uri, while the
     * superclass still receives the original value.
     */
    constructor(action: String, params: Bundle?) : super(action, params) {
        this.uri = buildUri(action, params ?: Bundle())
    }

    companion object {
        fun buildUri(action: String, parameters: Bundle?): Uri =
            if ("oauth" == action) {
                Utility.buildUri(ServerProtocol.getInstagramDialogAuthority(), "oauth/authorize", parameters)
            } else {
                Utility.buildUri(ServerProtocol.getDialogAuthority(), FacebookSdk.getGraphApiVersion() + "/dialog/" + action, parameters)
            }
    }
}
