/*
 * Hosts a bottom-sheet dialog that runs background tasks and reacts to their progress and to
 * device location through local broadcasts, which it receives only while resumed. Tasks start
 * through launch, which hands them to TaskLauncher when the network is up and otherwise shows a
 * no-connection snackbar; its retry button calls back into the subclass through onRetry. Broadcast
 * results reach subclasses through the open hooks onTaskStarted, onTaskFinished, onLocationChanged
 * and onLocationPermissionsObtained. appContext is set in onAttach and asserted non-null in
 * launch, onResume and onPause, so those must run after attachment. onStop hides progress, cancels
 * the subclass's requests and dismisses the last snackbar.
 */
package unnamed

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.os.Parcelable
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.ContentLoadingProgressBar
import biz.zetesis.busfinderdroid.R
import com.google.android.gms.maps.LocationSource
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.snackbar.Snackbar
import it.fenvivo.generic.rest.response.base.Response
import java.util.concurrent.Future

abstract class BaseTaskFragment : BottomSheetDialogFragment(), LocationAware, FlagSource {
    abstract val snackbarAnchor: CoordinatorLayout
    abstract val progressBar: ContentLoadingProgressBar?

    private var appContext: Context? = null
    private var interactionListener: AppInteractionListener? = null
    private var locationListener: LocationAware.OnLocationChangedListener? = null
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()
    private var snackbar: Snackbar? = null

    /**
     * Both task actions need the extra_task_tag extra, because a missing tag throws at the
     * non-null assertion. A finished broadcast without extra_page reports page 1.
     */
    private val taskReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null) return
            val action = intent.action
            val taskTag = intent.getStringExtra("extra_task_tag")

            if (action == "action_task_started") {
                onTaskStarted(taskTag!!)
            } else if (action == "action_task_finished") {
                // The parcelable extra is cast to Response, so a missing response arrives in
                // onTaskFinished as null.
                val response = (intent.getParcelableExtra<Parcelable?>(
                    "extra_response"
                ) as Response?)
                val page = intent.getIntExtra("extra_page", 1)
                onTaskFinished(taskTag!!, response, page)
            }
        }
    }

    /**
     * A location update without extra_location is dropped. The availability action is matched but
     * does nothing, and onResume does not register it anyway.
     */
    private val locationReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null) return
            val action = intent.getAction()

            when (action) {
                "action_location_update" -> {
                    val location = intent.getParcelableExtra<Location>("extra_location")
                        ?: return
                    this@BaseTaskFragment.onLocationChanged(location)
                }

                "action_location_availability_update" -> {}
                "action_location_permissions_obtained" -> this@BaseTaskFragment.onLocationPermissionsObtained()
            }
        }
    }

    /**
     * Location updates go to whatever listener activate stored; between deactivate and the next
     * activate they are discarded.
     */
    open fun onLocationChanged(location: Location) {
        if (locationListener != null) {
            locationListener!!.onLocationChanged(location)
        }
    }

    open fun onLocationPermissionsObtained() {}

    open fun onTaskStarted(taskTag: String) {
    }

    open fun onTaskFinished(taskTag: String, response: Response?, page: Int) {
    }

    /**
     * Null or already completed futures are left alone; anything else is cancelled with
     * interruption allowed.
     */
    fun cancelFuture(f: Future<*>?) {
        if (f != null && f.isDone()) return
        if (f != null) {
            f.cancel(true)
        }
    }

    /**
     * The task is built even when offline so its tag can go to the no-connection handler. For
     * example, offline with shouldRetry true and no handler, this shows an indefinite snackbar
     * whose retry calls onRetry(tag, 1) and returns null.
     */
    fun launch(
        unit: () -> Task,
        shouldRetry: Boolean = false,
        onNoConnectionUnit: ((String, Boolean) -> Unit)? = null
    ): Future<*>? {
        val task = unit()
        if (NetworkStatusChecker.isNetworkAvailable(appContext!!)) {
            return TaskLauncher.launch(task)
        }
        if (onNoConnectionUnit != null) {
            onNoConnectionUnit(task.getTaskTag(), shouldRetry)
        } else {
            showNoConnection(task.getTaskTag(), shouldRetry)
        }
        return null
    }

    abstract fun onRetry(taskTag: String, page: Int)

    /**
     * The snackbar field only keeps the most recent snackbar, so onStop dismisses that one alone.
     * A retry button makes it stay until dismissed; otherwise it uses LENGTH_LONG.
     */
    fun showConnectionError(showRetryButton: Boolean, taskTag: String = "", page: Int = 1) {
        synchronized(Snackbar::class.java) {
            snackbar = Snackbar.make(
                snackbarAnchor,
                R.string.connection_error,
                if (showRetryButton) Snackbar.LENGTH_INDEFINITE else Snackbar.LENGTH_LONG
            )
            if (showRetryButton) {
                snackbar!!.setAction(R.string.retry) { view: View? -> this.onRetry(taskTag, page) }
            }
            snackbar!!.show()
        }
    }

    /**
     * This works like showConnectionError but with the no-connection message and a required task
     * tag, which is passed to onRetry together with page.
     */
    fun showNoConnection(taskTag: String, showRetryButton: Boolean, page: Int = 1) {
        synchronized(Snackbar::class.java) {
            snackbar = Snackbar.make(
                snackbarAnchor,
                R.string.no_connection,
                if (showRetryButton) Snackbar.LENGTH_INDEFINITE else Snackbar.LENGTH_LONG
            )
            if (showRetryButton) {
                snackbar!!.setAction(R.string.retry) { view: View? -> this.onRetry(taskTag, page) }
            }
            snackbar!!.show()
        }
    }

    override fun getLocationSource(): LocationSource {
        return LocationSourceHelper.locationSource(this)
    }

    fun getAppContext(): Context? {
        return appContext
    }

    /**
     * The application context is kept instead of the activity. The interaction listener is set
     * only when the host implements AppInteractionListener.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        appContext = context.getApplicationContext()
        interactionListener = if (context is AppInteractionListener) context else null
    }

    override fun activate(onLocationChangedListener: LocationAware.OnLocationChangedListener) {
        locationListener = onLocationChangedListener
    }

    override fun deactivate() {
        locationListener = null
    }

    /**
     * Unregistering here pairs with registration in onResume, so no broadcasts reach a paused
     * fragment.
     */
    override fun onPause() {
        LocalBroadcastManager.getInstance(appContext!!).unregisterReceiver(taskReceiver)
        LocalBroadcastManager.getInstance(appContext!!).unregisterReceiver(locationReceiver)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        val filter = IntentFilter()
        filter.addAction("action_task_started")
        filter.addAction("action_task_finished")
        LocalBroadcastManager.getInstance(appContext!!).registerReceiver(taskReceiver, filter)

        val filter2 = IntentFilter()
        filter2.addAction("action_location_update")
        filter2.addAction("action_location_permissions_obtained")
        LocalBroadcastManager.getInstance(appContext!!).registerReceiver(locationReceiver, filter2)
    }

    /**
     * Progress is hidden and requests are cancelled before the snackbar is dismissed and the
     * superclass stops.
     */
    override fun onStop() {
        hideProgress()
        cancelRequests()
        if (snackbar != null) {
            snackbar!!.dismiss()
        }
        super.onStop()
    }

    abstract fun cancelRequests()

    fun showProgress() {
        val bar = progressBar
        if (bar != null) {
            bar.show()
        }
    }

    fun hideProgress() {
        val bar = progressBar
        if (bar != null) {
            bar.hide()
        }
    }

    /**
     * The view cache is emptied once the view hierarchy is destroyed, so it does not hold views
     * from the old layout.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    open fun clearViewCache() {
        viewCache.clear()
    }

    fun getInteractionListener(): AppInteractionListener? {
        return interactionListener
    }
}
