/*
 * One shared tracker sends each event name, with no parameters, to the analytics service.
 */
package unnamed

import android.content.Context

/**
 * Tracks named events of the app outside any screen, through the analytics service.
 */
class TeseoTracker private constructor(private val ctx: Context) {

    fun track(event: String) {
        Analytics.getInstance(ctx).logEvent(event, null)
    }

    companion object {
        private var instance: TeseoTracker? = null

        @JvmStatic
        @Synchronized
        fun getInstance(ctx: Context): TeseoTracker =
            instance ?: TeseoTracker(ctx.applicationContext).also { instance = it }
    }
}
