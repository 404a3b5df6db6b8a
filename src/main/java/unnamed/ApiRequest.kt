/*
 * Base for one HTTP call: a subclass builds the request in its constructor by filling headers,
 * params and optional body fields, then call or execute sends it and hands the live response to
 * the subclass's convertResponse. The constructor first installs default identification, OS,
 * language and optional device headers, so anything a subclass adds comes after them. send picks a
 * HttpRequests helper from the numeric method code and turns IO or JSON failures into null, which
 * execute passes on as a null result. readBody, parseBody and parseWrappedBody help a
 * convertResponse turn the body into a Response, falling back to Response(false) when parsing
 * fails.
 */
package unnamed

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import android.content.Context
import android.os.Build
import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.utils.GsonWrapper
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Locale
import okhttp3.ResponseBody
import org.json.JSONException

abstract class ApiRequest : Task {

    protected val url: String
    /**
     * Numeric verb code that send maps to a helper.
     */
    protected val method: Int
    /**
     * Created on the first addHeader call and passed as a JSON object to every HttpRequests
     * helper.
     */
    protected var headers: JsonObject? = null
    /**
     * An object when built through the put helpers, or an array when replaced by setBody; getParam
     * only looks inside objects.
     */
    protected var params: JsonElement? = null

    /**
     * These three body fields are passed only to the POST helper; GET, PUT and DELETE ignore them.
     */
    protected var rawBody: ByteArray? = null
    protected var bodyType: String? = null
    protected var bodyString: String? = null

    /**
     * Held weakly so the request does not keep the Context alive.
     */
    private var contextRef: WeakReference<Context>? = null

    protected constructor(url: String, method: Int, ctx: Context) : super(ctx) {
        contextRef = WeakReference(ctx)
        this.method = method
        this.url = url

        // default headers

        val pkg = "biz.zetesis.busfinderdroid"
        addHeader("gs-app-id", "YOUR_GS_APP_ID")
        addHeader("gs-app-package", pkg)
        addHeader("gs-app-version", DeviceUtils.getAppVersion(ctx))
        addHeader("gs-client-os", "Android")
        addHeader("gs-client-os-version", Build.VERSION.SDK_INT.toString())

        // Only the language code is sent, e.g. "it" for an Italian locale, without the country
        // part.
        val language = Locale.getDefault().language
        addHeader("Accept-Language", language)

        val anonymousId = AppSession.getInstance().anonymousId
        // The device header is left out entirely when the anonymous id is empty.
        if (anonymousId.isNotEmpty())
            addHeader("Gs-Device-Id", anonymousId)
    }

    /**
     * Overridable; passed to the POST, PUT and DELETE helpers but not to GET.
     */
    protected open fun getContentType(): String {
        return "application/json; charset=utf-8"
    }

    protected fun getClientId(ctx: Context): String {
        val strId = ctx.getString(R.string.client_id)
        return strId
    }

    protected fun getClientSecret(ctx: Context): String {
        val strId = ctx.getString(R.string.client_secret)
        return strId
    }

    /**
     * Called by execute with an open response that is closed as soon as this returns, so the body
     * must be fully read inside it.
     */
    protected abstract fun convertResponse(callResponse: okhttp3.Response): Response?

    private fun send(): okhttp3.Response? {
        try {
            // The literal {method} is a placeholder that each branch replaces with the verb name
            // before logging.
            val requestDescr: String = """
                
                Request!
                
                Url:$url
                
                Method:
                {method}
                
                Params:
                $params
                
                Headers:
                $headers
                """.trimIndent()

            // method codes: 1 = GET, 10 = POST, 20 = PUT, 80 = DELETE, anything else is sent as GET
            when (method) {
                1 -> {
                    Logger.log(getTaskTag(), requestDescr.replace("{method}", "Get"))
                    return HttpRequests.getWithHeaders(url, params, headers)
                }

                10 -> {
                    Logger.log(getTaskTag(), requestDescr.replace("{method}", "Post"))
                    return HttpRequests.postMultipart(url, params, getContentType(), headers, bodyString, bodyType, rawBody)
                }

                20 -> {
                    Logger.log(getTaskTag(), requestDescr.replace("{method}", "Put"))
                    return HttpRequests.put2(url, params, getContentType(), headers)
                }

                80 -> {
                    Logger.log(getTaskTag(), requestDescr.replace("{method}", "Delete"))
                    return HttpRequests.delete2(url, params, getContentType(), headers)
                }

                else -> {
                    Logger.log(getTaskTag(), requestDescr.replace("{method}", "Get"))
                    return HttpRequests.getWithHeaders(url, params, headers)
                }
            }
        } catch (e: IOException) {
            Logger.logException(e)
        } catch (e: JSONException) {
            Logger.logException(e)
        }

        // Reached only when the helper threw an IOException or JSONException; other exceptions
        // propagate to the caller.
        return null
    }

    /**
     * Public entry point, identical to execute.
     */
    fun call(): Response? {
        return execute()
    }

    override fun execute(): Response? {
        // A null from send means the call failed, so the method returns null and convertResponse
        // is never called.
        val callResponse: okhttp3.Response = send()?: return null

        // use closes the response and its body even if convertResponse throws.
        return callResponse.use {
            convertResponse(callResponse)
        }
    }

    /** parsing helpers */

    protected fun getParam(key: String): JsonElement? {
        // Returns null when params is unset or is an array, e.g. after setBody.
        return params?.let {
            if (it.isJsonObject()) {
                it.getAsJsonObject().get(key)
            } else {
                return null
            }
        }
    }

    /**
     * Returns the status code with the body text. A missing or empty body becomes "{}" so JSON
     * parsing yields an empty object, while a read failure leaves the text null. The body can be
     * read only once, so call this at most once per response.
     */
    protected fun readBody(response: okhttp3.Response, TAG: String): Pair<Int, String?> {
        val statusCode: Int = response.code

        var strResponse: String? = null
        try {
            val responseBody: ResponseBody? = response.body
            responseBody?.let {
                strResponse = responseBody.string()
            }
            if (strResponse.isNullOrEmpty())
                strResponse = "{}"
        } catch (ex: Exception) {
            Logger.logException(ex)
        }

        Logger.log(TAG, strResponse)
        return Pair(statusCode, strResponse)
    }

    /**
     * Maps the body onto responseClass and stamps it with the HTTP status; e.g. a 404 with an
     * empty body parses "{}" into an empty responseClass instance whose statusCode is 404.
     */
    protected fun parseBody(
        callResponse: okhttp3.Response, TAG: String, responseClass: Class<out Response> = Response::class.java): Response {
        var toRet: Response? = null

        try {
            val (statusCode, strResponse) = readBody(callResponse, TAG)

            toRet = GsonWrapper.instance.fromJson(strResponse, responseClass) as Response
            toRet!!.statusCode = statusCode
        } catch (ex: Exception) {
            Logger.logException(ex)
            // Any read or parse failure yields Response(false); the status is copied only for
            // non-2xx responses, so a 200 with malformed JSON keeps the default statusCode.
            toRet = Response(false)
            if (!callResponse.isSuccessful)
                toRet.statusCode = callResponse.code
        }

        return toRet!!
    }

    /**
     * For bodies that are not objects, such as a bare array: the body is nested under
     * fieldToSearch so responseClass can declare it as a field, e.g. field "items" and body [1,2]
     * become {"items":[1,2]}.
     */
    protected fun parseWrappedBody(
        callResponse: okhttp3.Response, TAG: String, responseClass: Class<out Response>, fieldToSearch: String): Response {
        // Error responses skip the wrapping and are parsed as a plain Response, ignoring
        // responseClass.
        if (!callResponse.isSuccessful)
            return parseBody(callResponse, TAG)

        var toRet: Response? = null
        try {
            val (statusCode, strResponse) = readBody(callResponse, TAG)
            val wStrResponse = "{\"$fieldToSearch\":$strResponse}"

            toRet = GsonWrapper.instance.fromJson(wStrResponse, responseClass) as Response
            toRet!!.statusCode = statusCode
        } catch (ex: Exception) {
            Logger.logException(ex)
            toRet = Response(false)
            if (!callResponse.isSuccessful)
                toRet.statusCode = callResponse.code
        }

        return toRet!!
    }

    /* default adding fields */

    protected fun addHeader(key: String, value: String) {
        if (headers == null) {
            headers = JsonObject()
        }

        try {
            // addProperty replaces any value already under the same key, so a subclass can
            // override a default header.
            headers!!.addProperty(key, value)
        } catch (e: JSONException) {
            Logger.logException(e)
        }

    }

    /**
     * Each put helper creates params as an empty object on first use, then adds or replaces the
     * key.
     */
    protected fun putParam(key: String, obj: JsonElement) {
        if (params == null) {
            params = JsonObject()
        }

        try {
            (params as JsonObject).add(key, obj)
        } catch (e: JSONException) {
            Logger.logException(e)
        }

    }

    protected fun putNumber(key: String, obj: Number) {
        if (params == null) {
            params = JsonObject()
        }

        try {
            (params as JsonObject).addProperty(key, obj)
        } catch (e: JSONException) {
            Logger.logException(e)
        }

    }

    protected fun putString(key: String, obj: String) {
        if (params == null) {
            params = JsonObject()
        }

        try {
            (params as JsonObject).addProperty(key, obj)
        } catch (e: JSONException) {
            Logger.logException(e)
        }

    }

    protected fun putBoolean(key: String, obj: Boolean) {
        if (params == null) {
            params = JsonObject()
        }

        try {
            (params as JsonObject).addProperty(key, obj)
        } catch (e: JSONException) {
            Logger.logException(e)
        }

    }

    /**
     * Replaces params wholesale with the array, discarding any object built by the put helpers.
     */
    protected fun setBody(obj: JsonArray) {
        try {
            params = obj
        } catch (ex: Exception) {
            Logger.logException(ex)
        }
    }

    companion object
}
