/*
 * Holds a log tag built with WorkManager's Logger prefix helper.
 */
package unnamed

import androidx.work.Logger

val tag: String = Logger.tagWithPrefix("BrdcstRcvrCnstrntTrckr")
