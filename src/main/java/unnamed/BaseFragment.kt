/*
 * Gives every screen fragment one shared way to run network tasks and react to them.
 * launchTaskDefault checks connectivity and submits a Task to a cached thread pool that all
 * fragments share. The task's progress comes back as local broadcasts carrying a task tag, which
 * the receivers registered between onResume and onPause route to onTaskStarted and onTaskFinished.
 * Errors appear as a snackbar whose retry button calls retryTask with the same tag and page. A
 * modal progress dialog is kept in loadingDialog, and the lifecycle methods tear down the
 * snackbar, the dialog and the tasks in step with the view.
 */
package unnamed

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.os.Bundle
import android.os.Parcelable
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import biz.zetesis.busfinderdroid.R
import com.google.android.material.snackbar.Snackbar
import it.fenvivo.generic.rest.response.base.Response
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * Base of the app's screens: runs Tasks off the main thread and hears their start and finish
 * broadcasts and the host's positions while resumed, shows connection errors with a retry, and
 * reaches the host activity.
 */
abstract class BaseFragment : Fragment(), FlagSource {

    /**
     * Set in onAttach to the application context, so it outlives the host activity; read through
     * getAppContext.
     */
    protected var appContext: Context? = null
    /**
     * At most one progress dialog at a time; null when none is shown.
     */
    private var loadingDialog: Dialog? = null
    /**
     * The last snackbar shown, kept so that onStop can dismiss it.
     */
    private var snackbar: Snackbar? = null

    private val taskReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // Broadcasts without a task tag are dropped, so a task must send extra_task_tag for
            // its screen to react.
            val taskTag = intent?.getStringExtra("extra_task_tag") ?: return
            // Only the two task actions are handled. A finished broadcast without extra_page is
            // reported as page 1, and one without extra_response as a null response.
            when (intent.action) {
                "action_task_started" -> onTaskStarted(taskTag)
                "action_task_finished" -> onTaskFinished(
                    taskTag,
                    intent.getParcelableExtra<Parcelable?>("extra_response") as Response?,
                    intent.getIntExtra("extra_page", 1)
                )
            }
        }
    }

    private val locationReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // An update without extra_location is ignored rather than passed on as null.
            onLocationChanged(intent?.getParcelableExtra<Location>("extra_location") ?: return)
        }
    }

    /**
     * The flag asked for through FlagSource is whatever shouldRegisterLocation returns, which is
     * null unless a subclass overrides it.
     */
    override fun getFlag(): Boolean? = shouldRegisterLocation()

    open fun shouldRegisterLocation(): Boolean? = null

    open fun getScreenName(): String = ""

    /**
     * Snackbars need a CoordinatorLayout. When the root view is anything else, no snackbar is
     * shown unless a subclass returns another parent.
     */
    open fun getSnackbarParent(): CoordinatorLayout? = view as? CoordinatorLayout

    open fun onTaskStarted(taskTag: String) {}

    /**
     * The default finish handling only calls stopLoading, so an override that skips super must
     * stop loading itself.
     */
    open fun onTaskFinished(taskTag: String, response: Response?, page: Int) {
        stopLoading()
    }

    open fun retryTask(taskTag: String, page: Int) {}

    /** Each position that the host hands on ("action_location_update") while the screen is resumed. */
    open fun onLocationChanged(location: Location) {}

    open fun cancelTasks() {}

    open fun stopLoading() {}

    /**
     * JvmName avoids a clash with the JVM getter generated for the protected appContext property.
     * Before onAttach has run, it falls back to the current context's application context.
     */
    @JvmName("appContextOrNull")
    fun getAppContext(): Context? = appContext ?: context?.applicationContext

    /** True while the fragment is attached to its host and at least started. */
    val isAttachedAndStarted: Boolean
        get() = isAdded && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

    /**
     * Renamed for the JVM because the property of the same name already produces an
     * isAttachedAndStarted() getter.
     */
    @JvmName("isAttachedAndStartedCall")
    fun isAttachedAndStarted() = isAttachedAndStarted

    /** The host's context while attached, else null. */
    val attachedContext: Context?
        get() = if (isAdded) context else null

    open fun shouldShowNavigation(): Boolean? = null

    /**
     * Same as setArgumentsOnce: arguments already present are kept and args is ignored.
     */
    fun withArguments(args: Bundle): Fragment = setArgumentsOnce(args)

    /** Shows a modal progress dialog; cancelling it stops the screen's loading. */
    fun showLoadingDefault(cancelable: Boolean = false) {
        // Does nothing while detached, since the dialog needs the host's context.
        val ctx = attachedContext ?: return
        // A dialog already on screen is kept, so repeated calls do not stack dialogs.
        if (loadingDialog?.isShowing == true) return
        loadingDialog = AppCompatDialog(ctx).apply {
            setContentView(ProgressBar(ctx))
            setCancelable(cancelable)
            // Cancelling the dialog, which is possible only when cancelable is true, runs
            // stopLoading, the same hook a finished task uses.
            setOnCancelListener { stopLoading() }
            show()
        }
    }

    open fun hideLoading() = cancelLoadingDefault()

    /** Logs the event through the host's analytics. */
    fun logEvent(eventName: String, args: Bundle? = null) {
        (activity as? AnalyticsLogger)?.logEvent(eventName, args)
    }

    /**
     * Dismisses and forgets the dialog, so a later showLoadingDefault creates a fresh one.
     */
    fun cancelLoadingDefault() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    fun setArgumentsOnce(args: Bundle): Fragment {
        // Arguments already set are never replaced; the call still returns this for chaining.
        if (arguments == null) arguments = args
        return this
    }

    fun hasAllArguments(vararg keys: String): Boolean {
        // With no arguments bundle the result is false. With a bundle, an empty key list gives
        // true because all() over nothing holds.
        val args = arguments ?: return false
        return keys.all { args.containsKey(it) }
    }

    /** Runs the task on the tasks' executor, or shows the no-connection error when offline. */
    fun launchTaskDefault(task: Task, retryOnNoConnection: Boolean): Future<*>? {
        // Without any context the task is dropped and null is returned, with no error shown.
        val ctx = getAppContext() ?: return null
        // When offline the task is never submitted. The no-connection snackbar appears instead,
        // with a retry button only when retryOnNoConnection is true.
        if (!NetworkStatusChecker.isNetworkAvailable(ctx)) {
            showNoConnection(task.getTaskTag(), retryOnNoConnection)
            return null
        }
        // The returned Future is what cancelTask takes.
        return executor.submit(task)
    }

    fun cancelTask(f: Future<*>?) {
        // Null or finished futures are left alone; otherwise cancel(true) also interrupts the
        // worker thread.
        if (f != null && !f.isDone) f.cancel(true)
    }

    fun showError(showRetry: Boolean, taskTag: String, page: Int = 1) {
        showSnackbar(R.string.connection_error, showRetry, taskTag, page)
    }

    fun showNoConnection(taskTag: String, showRetry: Boolean, page: Int = 1) {
        showSnackbar(R.string.no_connection, showRetry, taskTag, page)
    }

    private fun showSnackbar(textId: Int, showRetry: Boolean, taskTag: String, page: Int) {
        val parent = getSnackbarParent() ?: return
        // With retry, the snackbar stays until it is dismissed or onStop runs; without retry, it
        // shows for the long duration. Each call replaces the field, so onStop dismisses only the
        // latest snackbar.
        snackbar = Snackbar.make(parent, textId, if (showRetry) Snackbar.LENGTH_INDEFINITE else Snackbar.LENGTH_LONG)
        // The retry action hands back the same task tag and page, so retryTask can relaunch the
        // exact request.
        if (showRetry) snackbar!!.setAction(R.string.retry) { retryTask(taskTag, page) }
        snackbar!!.show()
    }

    /** Hands the logout to the host activity. */
    fun logout() {
        (activity as? BaseLocationFragment.FragmentHostListener)?.logout()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        appContext = context.applicationContext
    }

    override fun onResume() {
        super.onResume()
        // Receivers are registered only while resumed, so broadcasts sent while the screen is
        // paused or stopped are never heard.
        val filter = IntentFilter()
        filter.addAction("action_task_started")
        filter.addAction("action_task_finished")
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(taskReceiver, filter)
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(locationReceiver, IntentFilter("action_location_update"))
    }

    override fun onPause() {
        // Unregistered before super.onPause, mirroring onResume; each receiver is registered
        // exactly once per resume.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(taskReceiver)
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(locationReceiver)
        super.onPause()
    }

    override fun onStop() {
        snackbar?.dismiss()
        super.onStop()
    }

    override fun onDestroyView() {
        // Dismisses the dialog before the view goes, so no progress dialog outlives the screen's
        // view.
        cancelLoadingDefault()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Tasks are cancelled only when the fragment itself is destroyed, not when its view is.
        // Subclasses cancel their futures in cancelTasks.
        cancelTasks()
        super.onDestroy()
    }

    companion object {
        /**
         * One cached pool serves all fragments: threads are created on demand and reused, and
         * tasks from different screens run in parallel.
         */
        private val executor: ExecutorService = Executors.newCachedThreadPool()
    }
}
