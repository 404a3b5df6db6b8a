/*
 * Static entry points for Java callers to the shared Gson. The Class overloads suit plain types,
 * and the Type overloads suit generic ones such as lists.
 */
package unnamed

import it.fenvivo.generic.utils.GsonWrapper
import java.lang.reflect.Type

/**
 * Serializes and parses through the shared Gson of GsonWrapper, so the JsonHooks run.
 */
object JsonUtils {

    @JvmStatic
    fun toJson(src: Any?): String = GsonWrapper.instance.toJson(src)

    @JvmStatic
    fun <T> fromJson(json: String?, classOfT: Class<T>): T = GsonWrapper.instance.fromJson(json, classOfT)

    @JvmStatic
    fun <T> fromJson(json: String?, typeOfT: Type): T = GsonWrapper.instance.fromJson(json, typeOfT)
}
