/*
 * Base activity that hosts fragments, sets up the toolbar and runs fused location updates for the
 * screens that need them. Fragments report through getFlag whether they want location, and the
 * activity reads those flags on attach, on back-stack changes and in onStart, then calls
 * enableLocationUpdates. That call runs permission request, then settings check, then the updates
 * request, and each step resumes from an async callback (onRequestPermissionsResult, the settings
 * task, onActivityResult). Fixes come in through locationCallback to onLocationChanged, which
 * stores the fix, marks the host ready, broadcasts it locally and forwards it to the listener set
 * by activate. Three volatile flags keep start and stop requests from overlapping, and only the
 * completion callbacks clear them.
 */
package unnamed

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.greenrobot.eventbus.EventBus
import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import biz.zetesis.busfinderdroid.R
import com.google.android.gms.maps.LocationSource
import it.fenvivo.generic.MyApplication
import it.fenvivo.generic.activities.LoginActivity
import it.fenvivo.generic.activities.TripAssistantActivity
import it.fenvivo.generic.model.infomobile.Stop
import kotlin.concurrent.thread
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.xms.g.common.api.ResolvableApiException
import org.xms.g.location.LocationRequest
import org.xms.g.location.LocationResult
import org.xms.g.location.LocationAvailability
import org.xms.g.location.LocationCallback
import org.xms.g.location.LocationServices
import org.xms.g.location.LocationSettingsRequest
import org.xms.g.location.LocationSettingsResponse
import org.xms.g.tasks.Task

abstract class AppInteractionListener : AnalyticsLogger(), BaseLocationFragment.FragmentHostListener,
    FragmentManager.OnBackStackChangedListener, LocationAware, TrackerDialogFragment.OnActionListener, TrackerHomeDialogFragment.OnTrackerParamsSelectedListener, SuccessFragment.SuccessListener {
    
    /**
     * True only after the fused client confirms a request. It is cleared by a successful removal
     * or by a SecurityException. While true, enableLocationUpdates(true) skips the permission and
     * settings flow.
     */
    @Volatile
    private var locationUpdatesActive = false
    
    /**
     * Set just before an updates request and cleared when it completes, when it fails with a
     * SecurityException, or when a flagged fragment attaches. While true, startLocationUpdates
     * makes no new request, and enableLocationUpdates(false) still removes the pending one.
     */
    @Volatile
    private var locationRequestInProgress = false
    
    /**
     * Blocks a second removal until the first one's task completes, whether or not that removal
     * succeeded.
     */
    @Volatile
    private var removeUpdatesInProgress = false
    
    private var successFragment: SuccessFragment? = null
    /**
     * Set by onAttachFragment and cleared on every back-stack change. onBackPressed reads it to
     * turn Back into the success screen's OK action.
     */
    private var isSuccessFragmentAttached = false
    /**
     * Set while the rationale or the system permission dialog is up, so enableLocationUpdates does
     * not ask twice. It is reset on back-stack changes and when a flagged fragment attaches.
     */
    private var permissionRequestPending = false
    
    /**
     * Returned by isHostReady. A fix sets it true, and each availability report overwrites it.
     */
    @Volatile
    private var locationReady = false
    var currentLocation: Location? = null
        private set
    /**
     * The map-side listener set by activate and cleared by deactivate. Fixes reach it only while
     * it is set.
     */
    private var locationListener: LocationAware.OnLocationChangedListener? = null
    /**
     * Backs the default getActionBarIconRes. A non-null value from that method becomes the
     * toolbar's up indicator in setContentView.
     */
    private var actionBarIconRes: Int? = null
    private var finishOnHome = false
    
    /**
     * Subclasses supply the container used by goToFragment and the home-button handling, the
     * toolbar installed in setContentView, and whether the up button shows.
     */
    abstract fun getFragmentContainerId(): Int
    abstract fun getToolbar(): Toolbar?
    abstract fun showsHomeButton(): Boolean

    // Registered for location provider and mode changes while the activity is resumed
    private val providerChangeReceiver: ProviderChangeReceiver = ProviderChangeReceiver()

    class ProviderChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
        }
    }

    /**
     * The same instance is passed to requestLocationUpdates and removeLocationUpdates, so removal
     * unregisters exactly what was requested.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationAvailability(locationAvailability: LocationAvailability?) {
            updateLocationAvailability(locationAvailability)
        }

        override fun onLocationResult(locationResult: LocationResult?) {
            // A null result is ignored. Otherwise the value taken from it is handed to
            // onLocationChanged.
            locationResult?.c()?.let(this@AppInteractionListener::onLocationChanged)
        }
    }

    /**
     * The fix is stored and locationReady is set before the broadcast, so receivers of
     * "action_location_update" that read currentLocation see the new value. Overrides should call
     * super to keep the broadcast and the listener forwarding.
     */
    open fun onLocationChanged(location: Location) {
        currentLocation = location
        locationReady = true
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(Intent("action_location_update").apply {
            putExtra("extra_location", location)
        })
        locationListener?.onLocationChanged(location)
    }

    /**
     * Sticky and on the main thread, so the last posted StringMapHolder is delivered as soon as
     * onStart registers. The default does nothing.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    open fun onRemoteMessage(event: StringMapHolder) {

    }

    /**
     * Both permissions are asked for together. The answer comes back in onRequestPermissionsResult
     * under REQUEST_LOCATION_PERMISSION.
     */
    fun requestLocationPermission() {
        if (!isFinishing) {
            permissionRequestPending = true
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
                REQUEST_LOCATION_PERMISSION
            )
        }
    }

    /**
     * The pending flag is set before the dialog shows, and the real request is made only when the
     * user confirms it.
     */
    fun showLocationRationale() {
        if (!isFinishing) {
            permissionRequestPending = true
            DialogHelper.showAppMessageWithListener(this, R.string.localize_rationale_text, false,
                { _, _ ->
                    requestLocationPermission()
                })
        }
    }

    /**
     * Both permissions must be granted. With only coarse granted this returns false, so
     * handlePermissionResult does nothing and location stays off.
     */
    fun hasLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    @Synchronized
    fun checkLocationSettingsAndStartUpdates(forceEnableGPS: Boolean = false) {
        val storage = AppSession.getInstance()

        val client = LocationServices.getSettingsClient(this);
        client.checkLocationSettings(buildSettingsRequest(forceEnableGPS))
            .addOnCompleteListener { task -> onLocationSettingsChecked(storage, forceEnableGPS, task) }
    }

    /**
     * Satisfied settings run onLocationSettingsResolved and then startLocationUpdates. Unsatisfied
     * settings show a resolution only once per session unless forceEnableGPS is set. Example: the
     * first failure finds the AppSession flag false, sets it and shows the dialog. A later plain
     * call finds it true and returns. notifyHostRefresh passes true and shows the dialog again.
     */
    private fun onLocationSettingsChecked(storage: AppSession, forceEnableGPS: Boolean, task: Task<*>) {
        try {
            // getResult throws when the location settings are not satisfied
            task.getResult() as LocationSettingsResponse
            if (task.isSuccessful()) {
                onLocationSettingsResolved()
                startLocationUpdates()
            } else {
                // The session flag is set before the dialog shows, so repeated checks (back-stack
                // changes, onStart) do not stack prompts.
                if (storage.isLocationSettingsRequested() && !forceEnableGPS) {
                    return
                }
                storage.setLocationSettingsRequested(true)
                val exception = task.getException()
                if (exception is ResolvableApiException) {
                    showResolution(exception)
                }
            }
        } catch (e: Throwable) {
            // Only the resolution-required code leads to a dialog. Change-unavailable and any
            // other code leave updates off without a message.
            val apiException = ApiExceptionHelper.fromThrowable(e)
            when (apiException?.a()) {
                CommonCodes.getResolutionRequired() -> {
                    if (storage.isLocationSettingsRequested() && !forceEnableGPS) {
                        return
                    }
                    storage.setLocationSettingsRequested(true)
                    if (apiException is ResolvableApiException) {
                        showResolution(apiException)
                    }
                }
                SettingsCodes.getChangeUnavailable() -> {
                    // the settings cannot be changed from here
                }
            }
        }
    }

    /**
     * A fresh request is built on each call. buildSettingsRequest and startLocationUpdates both
     * use it, so the settings are checked against the same parameters that are later requested.
     */
    fun createLocationRequest(): LocationRequest {
        val mLocationRequest = LocationRequest.c()
        mLocationRequest.g(5000L)
        mLocationRequest.f(3000L)
        mLocationRequest.h(LocationRequest.e())
        return mLocationRequest
    }

    /**
     * Starts or stops the location updates.
     *
     * @param enabled Whether location updates are needed.
     * @param forceEnableGPS Whether to ask again for the location settings.
     */
    @Synchronized
    fun enableLocationUpdates(
            enabled: Boolean,
            forceEnableGPS: Boolean = false) {
        if (enabled) {
            if (locationUpdatesActive) {
                startLocationUpdates()
            } else {
                // Without permission it asks only when no dialog is already pending. The flow
                // continues from handlePermissionResult.
                if (!hasLocationPermission()) {
                    if (!permissionRequestPending) {
                        ensureLocationPermission()
                    }
                } else {
                    checkLocationSettingsAndStartUpdates(forceEnableGPS)
                }
            }
        } else {
            // Turning off also cancels a request that has not completed yet.
            if (locationUpdatesActive || locationRequestInProgress) {
                removeLocationUpdates()
            }
        }
    }

    fun buildSettingsRequest(
            forceEnableGPS: Boolean): LocationSettingsRequest {
        return LocationSettingsRequest.Builder()
            .setAlwaysShow(forceEnableGPS).setNeedBle(false)
            .addLocationRequest(createLocationRequest()).build()
    }

    /**
     * Called from handlePermissionResult before the settings check starts.
     */
    open fun onPermissionGranted() {

    }

    /**
     * In the settings-check path this runs before startLocationUpdates. After a resolution in
     * onActivityResult it runs after it.
     */
    open fun onLocationSettingsResolved() {

    }

    /**
     * Only transactions added to the back stack fire onBackStackChanged. A plain replace changes
     * location needs only through onAttachFragment.
     */
    fun goToFragment(fragment: Fragment, addToBackStack: Boolean = false, tagBackStack: String? = null) {
        val transaction = supportFragmentManager.beginTransaction()
            .replace(getFragmentContainerId(), fragment)
        if (addToBackStack) {
            transaction.addToBackStack(tagBackStack)
        }
        transaction.commit()
    }

    fun updateActionBar() {
        val g2 = showsHomeButton()
        supportActionBar?.setDisplayHomeAsUpEnabled(g2)
        supportActionBar?.setHomeButtonEnabled(g2)
    }

    /**
     * Location is recomputed from every fragment present: any BaseLocationFragment whose flag is
     * true keeps updates on, and a null or false flag counts as not needed. Example: a flagged map
     * popped back to a list with flag false gives need = false, so updates are removed.
     */
    override fun onBackStackChanged() {
        updateActionBar()
        // Cleared so the newly shown screen can ask for permission again.
        permissionRequestPending = false
        isSuccessFragmentAttached = false
        val list = supportFragmentManager.fragments
        var need = false
        list.forEach {
            if (it is BaseLocationFragment && it.getFlag() == true) {
                need = true
            }
        }
        enableLocationUpdates(need)
    }

    open fun onFragmentChanged(fragmentTag: String) {
    }

    /**
     * The result arrays are not read. The current permission state is checked again, and a denial
     * does nothing here.
     */
    open fun handlePermissionResult(permissions: Array<String>, grantResults: IntArray) {
        if (hasLocationPermission()) {
            onPermissionGranted()
            checkLocationSettingsAndStartUpdates()
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(Intent("action_location_permissions_obtained"))
        }
    }

    override fun onOkClicked(tag: String) {
        when (tag) {
            "tag.pop_back" -> supportFragmentManager.popBackStack()
            "tag.finish" -> {
                setResult(Activity.RESULT_OK)
                finish()
            }
            "tag.pop_entire_stack" -> {
                // A null name with INCLUSIVE pops every entry, down to the first screen.
                supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
            else -> {

            }
        }
    }

    override fun onSecondButtonClicked(tag: String, args: Bundle?) {
        when (tag) {
            else -> {
                // do nothing
            }
        }
    }

    fun ensureLocationPermission() {
        // `or` evaluates both calls, and the rationale is shown if either permission needs one.
        // Otherwise the system dialog is requested directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            or ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) {
            showLocationRationale()
        } else {
            requestLocationPermission()
        }
    }

    /**
     * Every failure is logged and swallowed. The user's answer for REQUEST_CHECK_SETTINGS is
     * handled in onActivityResult.
     */
    fun showResolution(rae: ResolvableApiException) {
        try {
            rae.k(this, REQUEST_CHECK_SETTINGS)
        } catch (e: IntentSender.SendIntentException) {
            Logger.logException(e)
        } catch (e: ClassCastException) {
            Logger.logException(e)
        } catch (e: Exception) {
            Logger.logException(e)
        }
    }

    /**
     * At most one request is outstanding: the call returns when a request is in flight or updates
     * are already active. Callbacks run on the main looper, so onLocationChanged runs on the UI
     * thread.
     */
    @Synchronized
    fun startLocationUpdates() {
        try {
            Log.d("Location", "startLocationUpdates")
            var canExecute = synchronized(locationRequestInProgress) {
                val notInProgress = if (locationRequestInProgress) {
                    Log.d("Location", "B")
                    false
                } else {
                    true
                }
                Log.d("Location", "C")
                notInProgress
            }
            synchronized(locationUpdatesActive) {
                if (locationUpdatesActive) {
                    Log.d("Location", "D")
                    canExecute = false
                }
            }
            if (!canExecute) {
                Log.d("Location", "E")
                return
            }
            // The flag is set only when a request is actually made, and stays true until
            // onRequestUpdatesComplete or the SecurityException path clears it.
            locationRequestInProgress = true
            LocationServices.getFusedLocationClient(this)
                .requestLocationUpdates(createLocationRequest(), locationCallback, Looper.getMainLooper())
                .addOnCompleteListener { onRequestUpdatesComplete(it) }
        } catch (se: SecurityException) {
            // Both flags are reset, so a later call after permission is granted can try again.
            Logger.logException(se)

            synchronized(locationRequestInProgress) {
                locationRequestInProgress = false
            }

            synchronized(locationUpdatesActive) {
                locationUpdatesActive = false
            }

        }
    }

    /**
     * Called when the location availability changes.
     */
    open fun updateLocationAvailability(locationAvailability: LocationAvailability?) {
        // A null availability report counts as not available.
        locationReady = locationAvailability?.isLocationAvailable() ?: false
    }

    /**
     * The in-progress flag is always cleared. The active flag is cleared only on success, so a
     * failed removal leaves updates marked active and the next disable tries again.
     */
    private fun onRemoveUpdatesComplete(be: Task<*>) {
        synchronized(removeUpdatesInProgress) {
            removeUpdatesInProgress = false
        }
        if (be.isSuccessful()) {
            Logger.log("Location", "Location updates removed")
            synchronized(locationUpdatesActive) {
                locationUpdatesActive = false
            }
        }
    }

    /**
     * The in-progress flag is always cleared. A failure is only logged, leaving
     * locationUpdatesActive false, so the next enable starts the flow again.
     */
    private fun onRequestUpdatesComplete(be: Task<*>) {
        Log.d("Location", "F")
        synchronized(locationRequestInProgress) {
            locationRequestInProgress = false
        }
        Log.d("Location", "G")
        if (be.isSuccessful()) {
            Logger.log("Location", "Location updates requested")
            synchronized(locationUpdatesActive) {
                locationUpdatesActive = true
            }
        } else {
            val e = be.getException()
            Log.d("BaseActivity", "Location Updates Exception, ${e?.localizedMessage}")
        }
    }

    /**
     * Cancelling leaves updates off. The AppSession flag stays set, so only a forced check prompts
     * again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CHECK_SETTINGS -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        startLocationUpdates()
                        onLocationSettingsResolved()
                    }
                    Activity.RESULT_CANCELED -> {
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * A flagged fragment switches updates on or off as soon as it attaches. Stale in-progress and
     * pending flags are cleared first so the new screen is not blocked. A null flag leaves
     * location as it is.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        if (fragment is FlagSource) {
            val wf = fragment as FlagSource
            if (wf.getFlag() != null) {
                locationRequestInProgress = false
                permissionRequestPending = false
                enableLocationUpdates(wf.getFlag()!!)
            }
        }
        // Only the most recent attach decides this. successFragment keeps the last SuccessFragment
        // seen.
        isSuccessFragmentAttached = fragment is SuccessFragment
        if (isSuccessFragmentAttached) {
            successFragment = fragment as SuccessFragment
        }
    }

    override fun onBackPressed() {
        // On a success screen with a non-empty OK tag, Back acts like the OK button.
        if (isSuccessFragmentAttached) {
            val tag = successFragment?.getOkTag()
            if (!tag.isNullOrEmpty()) {
                onOkClicked(tag)
                return
            }
        }
        super.onBackPressed()
    }

    override fun setContentView(layoutResID: Int) {
        // super runs first so the layout is inflated before getToolbar is called.
        super.setContentView(layoutResID)

        val toolbar = getToolbar()
        if (toolbar != null) {
            setSupportActionBar(toolbar)
            if (getActionBarIconRes() != null) {
                val ab = supportActionBar
                ab?.setHomeAsUpIndicator(getActionBarIconRes()!!)
            }
        }
    }

    /**
     * Home finishes the activity when shouldFinishOnHome allows it. Otherwise the fragment in the
     * container may handle it, and if it does not, the default handling runs.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            if (shouldFinishOnHome()) {
                finish()
                return true
            }
            val fragment = supportFragmentManager.findFragmentById(
                getFragmentContainerId()
            )
            if (fragment != null) {
                val handled = fragment.onOptionsItemSelected(item)
                if (handled) {
                    return true
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    open fun shouldFinishOnHome(): Boolean {
        return finishOnHome
    }

    open fun getActionBarIconRes(): Int? {
        return actionBarIconRes
    }

    override fun onScreenRequested(screenId: String) {
        finish()
    }

    /**
     * Clears the session token, user, tracking choice and favourites-sync flag, and removes every
     * stored Stop when a box store exists, before the login screen opens.
     */
    override fun logout() {
        AppSession.getInstance().clearToken()
        AppSession.getInstance().clearUser()
        AppSession.getInstance().setWantBeTracked(null)
        AppSession.getInstance().setFavouritesStopsSync(false)
        val store = MyApplication.getBoxStore()
        store?.let {
            val box = store.boxFor(Stop::class.java)
            box?.removeAll()
        }
        openLoginAfterLogout()
    }

    /** The splash overrides it: its login is opened for a result, after which its session check goes on. */
    open fun openLoginAfterLogout() = LoginActivity.start(this, true, true)

    /**
     * Forces the settings prompt even if it was already shown this session.
     */
    override fun notifyHostRefresh() {
        enableLocationUpdates(true, true)
    }

    override fun isHostReady(): Boolean {
        return locationReady
    }

    override fun activate(listener: LocationAware.OnLocationChangedListener) {
        this.locationListener = listener
    }

    override fun deactivate() {
        this.locationListener = null
    }

    override fun getLocationSource(): LocationSource {
        return LocationSourceHelper.create(this)
    }

    override fun onTrackerRequested() {
        showTrackerHomeDialog()
    }

    /**
     * stopId!! throws if the chosen stop has no id.
     */
    override fun onParamsSelected(departureStop: Stop, trip: Trip, stopTimes: java.util.ArrayList<StopTime>) {
        TripAssistantActivity.start(this, departureStop.stopId!!, trip, stopTimes)
    }

    fun showTrackerHomeDialog() {
        val f = TrackerHomeDialogFragment.newInstance(null, true)
        f.show(supportFragmentManager, "TrackerHomeDialogFragment")
    }

    /**
     * Registering here delivers any sticky StringMapHolder. The fragment list is read on the main
     * thread, scanned on a worker thread, and the result is applied back on the UI thread.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
        supportFragmentManager.addOnBackStackChangedListener(this)
        // resume location updates after Fragments are attached
        val fragments = supportFragmentManager.fragments
        thread {
            var need = false
            fragments.forEach {
                if (it is BaseLocationFragment && it.getFlag() == true) {
                    need = true
                }
            }
            runOnUiThread {
                enableLocationUpdates(need)
            }
        }

    }

    /**
     * Updates are stopped whenever the activity leaves the foreground. onStart turns them on
     * again.
     */
    override fun onStop() {
        supportFragmentManager.removeOnBackStackChangedListener(this)
        enableLocationUpdates(false)
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * Pairs with the registration in onResume.
     */
    override fun onPause() {
        unregisterReceiver(providerChangeReceiver)
        super.onPause()
    }

    override fun onPostResume() {
        super.onPostResume()
        updateActionBar()
    }

    /**
     * A second call while a removal is in flight returns at once. The flag is cleared in
     * onRemoveUpdatesComplete.
     */
    @Synchronized
    fun removeLocationUpdates() {
        try {
            val canExecute = synchronized(removeUpdatesInProgress) {
                if (!removeUpdatesInProgress) {
                    removeUpdatesInProgress = true
                    true
                } else {
                    false
                }
            }
            if (!canExecute) return
            LocationServices.getFusedLocationClient(this).removeLocationUpdates(locationCallback)
                .addOnCompleteListener { onRemoveUpdatesComplete(it) }
        } catch (se: SecurityException) {
            Logger.logException(se)
        }
    }

    /**
     * Only REQUEST_LOCATION_PERMISSION is routed. Other codes get just the default handling.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_LOCATION_PERMISSION -> {
                handlePermissionResult(permissions, grantResults)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val filter = IntentFilter()
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION)
        filter.addAction(LocationManager.MODE_CHANGED_ACTION)
        registerReceiver(providerChangeReceiver, filter)
    }

    companion object {
        /**
         * These must match the codes passed in requestLocationPermission and showResolution for
         * the results to be routed back.
         */
        private const val REQUEST_LOCATION_PERMISSION = 123
        private const val REQUEST_CHECK_SETTINGS = 199
    }

}
