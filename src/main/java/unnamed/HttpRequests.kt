/*
 * Sends blocking HTTP DELETE, GET, POST and PUT requests through one lazily built OkHttp client
 * that the request methods get from getClient, which also reroutes calls when the backend.url
 * system property is set. Each method turns a Gson JsonElement of parameters into a query string,
 * a JSON body, a URL-encoded form body or a multipart form. It then copies a JsonObject of headers
 * onto the request, forces a network fetch, runs the call through the Firebase Performance wrapper
 * and logs the outcome. Callers must close the returned Response, and since the calls block they
 * belong off Android's main thread.
 */
package unnamed

import android.util.Log
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import okhttp3.CacheControl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * Holds no instance state; everything lives in the companion object, so callers write
 * HttpRequests.getClient(), HttpRequests[url] and so on.
 */
class HttpRequests {

    companion object {
        private val TAG = HttpRequests::class.java.simpleName

        /**
         * Cached client, null until the first getClient call; after that every request shares its
         * connection pool and timeouts.
         */
        private var client: OkHttpClient? = null

        /**
         * Builds the client once, with 25 s connect and 45 s read and write timeouts and no disk
         * cache, then returns that same instance; despite the nullable type it is not null after
         * the first call.
         */
        fun getClient(): OkHttpClient? {
            if (client == null) {
                val builder = OkHttpClient.Builder()
                    .connectTimeout(25, TimeUnit.SECONDS)
                    .readTimeout(45, TimeUnit.SECONDS)
                    .writeTimeout(45, TimeUnit.SECONDS)
                    .cache(null)

                // The one switch to a stand-in back end: with -Dbackend.url=http://127.0.0.1:PORT every
                // request keeps its path and query and goes to that scheme, host and port.
                builder.addInterceptor { chain ->
                    val request = chain.request()
                    // The property is read on each request, so setting or clearing it takes effect
                    // without rebuilding the client; an unset or unparseable value lets the
                    // request through unchanged.
                    val backend = System.getProperty("backend.url")?.toHttpUrlOrNull()
                        ?: return@addInterceptor chain.proceed(request)
                    val url = request.url.newBuilder().scheme(backend.scheme).host(backend.host).port(backend.port).build()
                    chain.proceed(request.newBuilder().url(url).build())
                }

                client = builder.build()
            }
            return client
        }

        /**
         * Log tag used by every method, the class's simple name.
         */
        val tag: String
            get() = TAG

        /**
         * Sends a DELETE whose body depends on contentType. Only the exact string
         * application/json; charset=utf-8 sends parameters.toString() as is, any other type gets
         * URL-encoded pairs, and null parameters give an empty body with no media type. I/O errors
         * propagate to the caller.
         */
        @Throws(IOException::class)
        fun delete2(
            url: String,
            parameters: JsonElement?,
            contentType: String,
            jHeaders: JsonObject?
        ): Response? {
            val params = StringBuilder()
            val type: MediaType?
            var response: Response? = null

            if (parameters != null) {
                if (contentType == "application/json; charset=utf-8") {
                    type = contentType.toMediaTypeOrNull()
                    params.append(parameters.toString())
                } else {
                    type = contentType.toMediaTypeOrNull()

                    // Builds URL-encoded "key=value&" pairs and keeps the trailing "&". For
                    // example, {"a":"1","b":"x y"} gives "a=1&b=x+y&". Parameters that are
                    // not an object leave the body empty but still typed.
                    if (parameters.isJsonObject) {
                        val keys = parameters.asJsonObject.keySet()

                        try {
                            for (key in keys) {
                                // asString throws for nested objects or arrays; the catch then
                                // keeps the pairs already built, so {"a":"1","b":{}} yields just
                                // "a=1&".
                                val value = parameters.asJsonObject.get(key).asString

                                params.append(URLEncoder.encode(key, "UTF-8"))
                                params.append("=")
                                params.append(URLEncoder.encode(value, "UTF-8"))
                                params.append("&")
                            }
                        } catch (e: Exception) {
                            Logger.logError(e)
                        }

                    }
                }

                Log.i(
                    tag,
                    String.format("params: %1s", params.toString())
                )
            } else {
                type = null
            }

            // When type is null the string goes out with no Content-Type header.
            val body = params.toString().toRequestBody(type)

            val requestBuilder = Request.Builder()

            // Each header key is added with its value as a string, or an empty value when the key
            // maps to nothing; addHeader appends rather than replaces.
            if (jHeaders != null) {
                var value: String?

                for (key in jHeaders.keySet()) {
                    value = jHeaders.get(key)?.asString
                    requestBuilder.addHeader(key, value ?: "")
                }
            }

            // FORCE_NETWORK sends Cache-Control: no-cache, so intermediate caches must revalidate.
            val okRequest = requestBuilder.cacheControl(CacheControl.FORCE_NETWORK)
                .url(url)
                .delete(body)
                .build()

            val okClient = getClient()
            val call = okClient?.newCall(okRequest)

            if (call != null) {
                // Runs the call synchronously through the Firebase Performance wrapper, which
                // records the call's metrics; the calling thread blocks until the response headers
                // arrive.
                response = FirebasePerfOkHttpClient.execute(call)
            }

            // Non-2xx responses are still returned to the caller and are only logged at warning
            // level; a null response is logged as the text null.
            if (response?.isSuccessful == true) {
                Log.i(tag, response.toString())
            } else {
                Log.w(tag, response.toString())
            }

            return response
        }

        /**
         * Lets callers write HttpRequests[url] for a GET with no query and no headers.
         */
        @Throws(IOException::class)
        operator fun get(url: String): Response? {
            return get(url, null)
        }

        @Throws(IOException::class)
        operator fun get(url: String, parameters: JsonElement?): Response? {
            return getWithHeaders(url, parameters, null)
        }

        @Throws(IOException::class)
        fun getWithHeaders(url: String, parameters: JsonElement?, jHeaders: JsonObject?): Response? {
            var updatedUrl = url
            if (parameters != null && parameters.isJsonObject) {
                val builder = StringBuilder(updatedUrl)
                builder.append("?")
                for (key in parameters.asJsonObject.keySet()) {
                    val value = parameters.asJsonObject.get(key).asString
                    if (value.isNotEmpty()) {
                        builder.append(key)
                        builder.append("=")
                        builder.append(value)
                        builder.append("&")
                    }
                }
                updatedUrl = builder.toString()
            }

            val requestBuilder = Request.Builder()

            if (jHeaders != null) {
                var value: String?

                for (key in jHeaders.keySet()) {
                    value = jHeaders.get(key)?.asString
                    requestBuilder.addHeader(key, value ?: "")
                }
            }
            // No method is set on the builder, so OkHttp sends a GET.
            val okRequest = requestBuilder.cacheControl(CacheControl.FORCE_NETWORK).url(updatedUrl).build()

            var response: Response? = null
            val okClient = getClient()
            val call = okClient?.newCall(okRequest)
            if (call != null) {
                response = FirebasePerfOkHttpClient.execute(call)
            }

            if (response?.isSuccessful == true) {
                Log.i(tag, response.toString())
            } else {
                Log.w(tag, response.toString())
            }
            // IOExceptions from the call propagate to the caller, unlike in postMultipart and
            // put2.
            return response
        }

        /**
         * Sends a POST with one of three bodies: a multipart form when contentType equals the form
         * type, a JSON or URL-encoded body otherwise, or an empty body typed as contentType when
         * parameters are null. Errors while building or executing the request are caught, logged
         * and turned into a null return.
         */
        @Throws(IOException::class)
        fun postMultipart(
            url: String,
            parameters: JsonElement?,
            contentType: String,
            jHeaders: JsonObject?,
            fileKey: String?,
            filename: String?,
            fileBytes: ByteArray?
        ): Response? {
            val params = StringBuilder()
            val type = contentType.toMediaTypeOrNull()
            var body: RequestBody = "".toRequestBody(type)
            var response: Response? = null

            // The form needs at least one part because OkHttp's MultipartBody builder rejects an
            // empty form, and this build sits outside the try, so that error reaches the caller.
            // The form carries its own boundary content type, so type goes unused here.
            if (contentType == FormType.getFormType()) {
                val formBody = MultipartBody.Builder().setType(MultipartBody.FORM)

                if (fileBytes != null) {
                    // The file goes in first, named by fileKey and filename or "image" for either,
                    // and is always typed image/jpg.
                    formBody.addFormDataPart(
                        fileKey ?: "image",
                        filename ?: "image",
                        fileBytes.toRequestBody("image/jpg".toMediaTypeOrNull())
                    )
                }

                if (parameters != null && parameters.isJsonObject) {
                    val keys = parameters.asJsonObject.keySet()

                    for (key in keys) {
                        // Values must be JSON primitives; asString on a nested object throws here,
                        // outside any catch.
                        val value = parameters.asJsonObject.get(key).asString

                        formBody.addFormDataPart(key, value)

                    }
                }
                body = formBody.build()
            } else if (parameters != null) {
                // The remaining branches mirror delete2. JSON is sent as-is, and other types get
                // URL-encoded "key=value&" pairs.
                if (contentType == "application/json; charset=utf-8") {
                    params.append(parameters.toString())
                } else {
                    if (parameters.isJsonObject) {
                        val keys = parameters.asJsonObject.keySet()

                        try {
                            for (key in keys) {
                                val value = parameters.asJsonObject.get(key).asString

                                params.append(URLEncoder.encode(key, "UTF-8"))
                                params.append("=")
                                params.append(URLEncoder.encode(value, "UTF-8"))
                                params.append("&")
                            }
                        } catch (e: Exception) {
                            Logger.logError(e)
                        }

                    }
                }

                body = params.toString().toRequestBody(type)

                Log.i(
                    tag,
                    String.format("params: %1s", params.toString())
                )
            }

            val requestBuilder = Request.Builder()

            if (jHeaders != null) {

                for (key in jHeaders.keySet()) {
                    val value = jHeaders.get(key)?.asString
                    requestBuilder.addHeader(key, value ?: "")
                }
            }

            // An invalid URL makes url() throw here; the catch below turns that into a null
            // return.
            try {
                val okRequest = requestBuilder.cacheControl(CacheControl.FORCE_NETWORK)
                    .url(url)
                    .post(body)
                    .build()

                val okClient = getClient()
                val call = okClient?.newCall(okRequest)

                if (call != null) {
                    response = FirebasePerfOkHttpClient.execute(call)
                }
            } catch (e: Exception) {
                Logger.logError(e)
            }

            // Nothing is logged when the call failed or no client was available.
            if (response != null) {
                if (response.isSuccessful) {
                    Log.i(tag, response.toString())
                } else {
                    Log.w(tag, response.toString())
                }
            }

            return response
        }

        /**
         * Works like postMultipart without a file part and sends a PUT. Exceptions from building
         * or executing the request are swallowed without logging, so a null return is the only
         * sign of failure.
         */
        @Throws(IOException::class)
        fun put2(
            url: String,
            parameters: JsonElement?,
            contentType: String,
            jHeaders: JsonObject?
        ): Response? {
            val params = StringBuilder()
            val type = contentType.toMediaTypeOrNull()
            var body: RequestBody = "".toRequestBody(type)
            var response: Response? = null

            if (contentType == FormType.getFormType()) {
                val formBody = MultipartBody.Builder().setType(MultipartBody.FORM)

                if (parameters != null && parameters.isJsonObject) {
                    val keys = parameters.asJsonObject.keySet()

                    for (key in keys) {
                        val value = parameters.asJsonObject.get(key).asString
                        formBody.addFormDataPart(key, value)
                    }
                }
                body = formBody.build()

            } else if (parameters != null) {

                if (contentType == "application/json; charset=utf-8") {
                    params.append(parameters.toString())
                } else {
                    if (parameters.isJsonObject) {
                        val keys = parameters.asJsonObject.keySet()

                        try {
                            for (key in keys) {
                                val value = parameters.asJsonObject.get(key).asString

                                params.append(URLEncoder.encode(key, "UTF-8"))
                                params.append("=")
                                params.append(URLEncoder.encode(value, "UTF-8"))
                                params.append("&")
                            }
                        } catch (e: Exception) {
                            Logger.logError(e)
                        }

                    }
                }

                // Every non-form type, JSON included, gets the media type parsed from contentType;
                // an unparseable string gives null and so no Content-Type.
                body = params.toString().toRequestBody(type)

                Log.i(
                    tag,
                    String.format("params: %1s", params.toString())
                )
            }

            val requestBuilder = Request.Builder()

            if (jHeaders != null) {
                for (key in jHeaders.keySet()) {
                    val value = jHeaders.get(key)?.asString
                    requestBuilder.addHeader(key, value ?: "")
                }
            }

            try {
                val okRequest = requestBuilder.cacheControl(CacheControl.FORCE_NETWORK)
                    .url(url)
                    .put(body)
                    .build()

                val okClient = getClient()
                val call = okClient?.newCall(okRequest)
                if (call != null) {
                    response = FirebasePerfOkHttpClient.execute(call)
                }
            } catch (e: Exception) {
                // A failed request leaves the response null.
            }
            if (response != null) {
                if (response.isSuccessful) {
                    Log.i(tag, response.toString())
                } else {
                    Log.w(tag, response.toString())
                }
            }
            return response
        }

        /**
         * Holds the multipart form media type as a string for the content-type checks in
         * postMultipart and put2; callers must pass this exact string to get a multipart body.
         */
        internal class FormType {
            companion object {

                private val FORM_TYPE = MultipartBody.FORM.toString()

                fun getFormType(): String {
                    return FORM_TYPE
                }
            }
        }
    }
}
