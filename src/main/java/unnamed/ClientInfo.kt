/*
 * Gson-mapped client description made of a language string, a nested platform block and a nested
 * headers block, each field bound to its JSON key by @SerializedName. Every field is private,
 * nullable and starts as null, and these classes declare no accessors, so values move only through
 * reflection-based (de)serialization.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class ClientInfo {

    @SerializedName("lang")
    private var lang: String? = null

    @SerializedName("platform")
    private var platform: Platform? = null

    @SerializedName("headers")
    private var headers: Headers? = null

    /**
     * Sits under the "platform" key; both version codes are held as strings, not numbers.
     */
    class Platform {
        @SerializedName("app")
        private var app: PlatformApp? = null

        @SerializedName("os")
        private var os: String? = null

        @SerializedName("package")
        private var packageName: String? = null

        @SerializedName("current_version_code")
        private var currentVersionCode: String? = null

        @SerializedName("min_version_code")
        private var minVersionCode: String? = null

        /**
         * App identity nested under the platform's "app" key.
         */
        class PlatformApp {

            @SerializedName("name")
            private var name: String? = null

            @SerializedName("app_id")
            private var appId: String? = null

        }
    }

    /**
     * Keys are upper-case, header-style names, and Gson matches them exactly as written.
     */
    class Headers {
        @SerializedName("HTTP_GS_APP_VERSION")
        private var appVersion: String? = null

        @SerializedName("HTTP_GS_CLIENT_OS")
        private var clientOs: String? = null

        @SerializedName("HTTP_GS_APP_PACKAGE")
        private var appPackage: String? = null

        @SerializedName("HTTP_GS_APP_ID")
        private var appId: String? = null
    }

}
