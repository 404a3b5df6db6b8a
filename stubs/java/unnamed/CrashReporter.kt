// Stand-in for the crash reporting service (not rebuilt): recorded exceptions go to the log.
package unnamed

import android.util.Log

class CrashReporter private constructor() {

    fun recordException(e: Throwable?) {
        if (e != null) Log.w("CrashReporter", e)
    }

    companion object {
        private val instance = CrashReporter()

        @JvmStatic
        fun getInstance(): CrashReporter = instance
    }
}
