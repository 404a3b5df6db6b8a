/*
 * Base activity that creates an Analytics instance in onCreate and offers event and screen-view
 * logging helpers that ignore empty names. Until onCreate has run, the field is null, so both
 * helpers silently do nothing.
 */
package unnamed

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate

/**
 * A base activity with utility methods for analytics logging.
 */
abstract class AnalyticsLogger : AppCompatActivity() {

    companion object {
        init {
            // Runs once, when the class is first loaded, so every subclass gets AppCompat vector
            // drawables from resources enabled.
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }

    fun logEvent(eventName: String, args: Bundle? = null) {
        if (eventName.isNotEmpty()) analytics?.logEvent(eventName, args)
    }

    private var analytics : Analytics? = null

    fun logScreenView(screenName: String, screenClassName: String? = null) {
        if (screenName.isNotEmpty()) {
            analytics?.logScreenView(this, screenName, screenClassName)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Analytics.initialize()
        analytics = Analytics.getInstance(this)
        analytics?.setCollectionEnabled(true)
        analytics?.setAutoTrackingEnabled(true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

}
