// Stand-in for the Twitter SDK's configuration (the SDK is not served and its service is not rebuilt): it keeps the context and the auth config.
package unnamed

import android.content.Context
import com.twitter.sdk.android.core.TwitterAuthConfig

class TwitterSetup private constructor(val context: Context, val authConfig: TwitterAuthConfig?) {

    class Builder(private val context: Context) {
        private var authConfig: TwitterAuthConfig? = null

        fun authConfig(config: TwitterAuthConfig): Builder {
            authConfig = config
            return this
        }

        fun build(): TwitterSetup = TwitterSetup(context.applicationContext, authConfig)
    }
}
