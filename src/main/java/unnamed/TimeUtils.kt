/*
 * Shared constant: one day in milliseconds, 86,400,000.
 */
package unnamed

import java.util.concurrent.TimeUnit

object TimeUtils {

    val ONE_DAY_MILLIS: Long = TimeUnit.DAYS.toMillis(1)

}
