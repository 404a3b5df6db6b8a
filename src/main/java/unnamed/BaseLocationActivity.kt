/*
 * Hosts one fragment at a time in a container and ties the Notifier's app check and alerts to the
 * time the activity is in front. On resume it registers a local receiver, asks the Notifier to
 * refresh the app check, and shows any results already at hand. Later results arrive as the two
 * broadcasts and are shown the same way. The receiver is dropped on pause, so results that come in
 * while the activity is in the background wait for the next resume.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.fragment.app.Fragment
import biz.zetesis.busfinderdroid.R

/**
 * Base of the app's activities that show one fragment at a time in their container, under the
 * location handling of AppInteractionListener. While one is in front, it asks the Notifier for the
 * app check and the alerts and shows their results.
 */
abstract class BaseLocationActivity : AppInteractionListener() {

    /**
     * Caches findViewById results per id. A null result is looked up again next time, because
     * getOrPut treats a null value as absent.
     */
    private val viewCache = HashMap<Int, View?>()

    override fun getFragmentContainerId(): Int = getContainerId()

    open fun getContainerId(): Int = R.id.fragment_container

    open fun hasToolbar(): Boolean = true

    open fun isHomeEnabled(): Boolean = false

    open fun hasBackNavigation(): Boolean = false

    override fun showsHomeButton(): Boolean = isHomeEnabled() || hasBackNavigation()

    /**
     * Back navigation makes the home button finish the activity even when the base class would
     * not.
     */
    override fun shouldFinishOnHome(): Boolean = hasBackNavigation() || super.shouldFinishOnHome()

    fun showFragment(fragment: Fragment, addToBackStack: Boolean = true, tagBackStack: String? = null) {
        goToFragment(fragment, addToBackStack, tagBackStack)
    }

    fun getCachedViewById(id: Int): View? = viewCache.getOrPut(id) { findViewById(id) }

    private val notifierReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Any action other than the app check result is the alerts result, the only other
            // action in the filter.
            if (intent.action == "action.app_check_result") Notifier.getInstance().handleAppCheckResult(this@BaseLocationActivity)
            else Notifier.getInstance().showAlerts(this@BaseLocationActivity)
        }
    }

    override fun onResume() {
        super.onResume()
        val filter = IntentFilter("action.app_check_result").apply { addAction("action.alerts_result") }
        LocalBroadcastManager.getInstance(this).registerReceiver(notifierReceiver, filter)
        Notifier.getInstance().run {
            refreshAppCheck()
            handleAppCheckResult(this@BaseLocationActivity)
            showAlerts(this@BaseLocationActivity)
        }
    }

    override fun onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notifierReceiver)
        super.onPause()
    }
}
