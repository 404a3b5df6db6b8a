/*
 * Platform service client built from a login request's application id and nonce, whose request
 * bundle gets no entries added.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import com.facebook.login.LoginClient
import com.facebook.internal.PlatformServiceClient

class FacebookLoginDialog(
        context: Context,
        request: LoginClient.Request) : PlatformServiceClient(context, 65536, 65537, 20121101, request.applicationId, request.nonce) {

    override fun populateRequestBundle(data: Bundle) {

    }
}
