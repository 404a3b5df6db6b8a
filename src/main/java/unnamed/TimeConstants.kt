/*
 * Provides the fixed count of 60 minutes per hour, callable statically from Java.
 */
package unnamed

import kotlin.jvm.JvmStatic

internal object TimeConstants {
    @JvmStatic
    fun getMinutesPerHour(): Int = 60
}
