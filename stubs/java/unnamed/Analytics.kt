// Stand-in for the analytics service (not rebuilt): events and screen views go to the log while collection is on.
package unnamed

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log

class Analytics private constructor() {

    private var collectionEnabled = false

    fun setCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    fun setAutoTrackingEnabled(enabled: Boolean) {
    }

    fun logEvent(eventName: String, args: Bundle?) {
        if (collectionEnabled) Log.i("Analytics", "event $eventName $args")
    }

    fun logScreenView(activity: Activity, screenName: String, screenClassName: String?) {
        if (collectionEnabled) Log.i("Analytics", "screen $screenName ${screenClassName ?: activity.javaClass.simpleName}")
    }

    companion object {
        private val instance = Analytics()

        @JvmStatic
        fun initialize() {
        }

        @JvmStatic
        fun getInstance(context: Context): Analytics = instance
    }
}
