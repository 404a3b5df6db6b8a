/*
 * Lets the user pick a place by panning a map under a fixed pin, then returns it to the caller as
 * a JSON result. When the map is ready, the camera starts on the configured bounds, or on the
 * first location fix, which is centred once at zoom 16. Each time the camera stops moving, a
 * reverse geocode is queued 500 ms later on a background HandlerThread. Any camera movement
 * cancels the queued geocode through a shared token. The first result is shown, and tapping select
 * sends it back with RESULT_OK.
 */
package it.fenvivo.generic.activities

import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat

import biz.zetesis.busfinderdroid.R

import it.fenvivo.generic.model.planner.SearchResult
import it.fenvivo.generic.utils.GsonWrapper

import unnamed.AppInteractionListener
import unnamed.CameraUpdates
import unnamed.Logger
import unnamed.LocationUtils
import unnamed.MapController
import unnamed.MapFragment
import unnamed.MapFragmentContract
import unnamed.MapOptions

import org.xms.g.maps.model.LatLng

class SelectOnMapActivity : AppInteractionListener(), MapFragmentContract, View.OnClickListener {

    /**
     * Set once the camera has been centred on a location fix; after that, neither location updates
     * nor onMapReady move the camera again.
     */
    private var locationCentered = false
    /**
     * Latest geocoded place; onClick returns it, and it stays null until a geocode returns
     * results.
     */
    private var selectedResult: SearchResult? = null
    /**
     * Bound to handlerThread's looper in onCreate, so geocoding runs off the UI thread;
     * scheduleSearch needs it initialised first.
     */
    private lateinit var handler: Handler
    private var mapController: MapController? = null
    /**
     * Makes the first camera-idle event skip geocoding, which is normally the idle that follows
     * the initial camera move.
     */
    private var firstPass = true
    private val handlerThread = HandlerThread("HandlerThread")
    /**
     * Token shared by postAtTime in scheduleSearch and removeCallbacksAndMessages in hideProgress,
     * so a camera move cancels only queued searches.
     */
    private val callbackToken = 111

    /**
     * Once permission is granted, turns on the my-location layer but keeps its button hidden,
     * matching the setup in onMapReady.
     */
    override fun handlePermissionResult(permissions: Array<String>, grantResults: IntArray) {
        super.handlePermissionResult(permissions, grantResults)
        if (hasLocationPermission()) {
            mapController?.isMyLocationEnabled = true
            mapController?.uiSettings?.isMyLocationButtonEnabled = false
        }
    }

    /**
     * Stores the controller and configures gestures and controls. Afterwards every map call goes
     * through the nullable mapController.
     */
    override fun onMapReady(map: MapController?) {
        mapController = map
        // UI settings
        mapController?.uiSettings?.isZoomControlsEnabled = false
        mapController?.uiSettings?.isCompassEnabled = true
        mapController?.uiSettings?.isMyLocationButtonEnabled = false
        mapController?.uiSettings?.isRotateGesturesEnabled = false
        mapController?.uiSettings?.isTiltGesturesEnabled = false
        mapController?.isTrafficEnabled = false
        // register location listener
        mapController?.setLocationListener(this)
        // newLatLngBounds needs the view size, so the move to the configured bounds (padding 20)
        // runs only when the decor view has been measured. It is also skipped when a location fix
        // has already centred the camera.
        val width = this.window.decorView.width
        val height = this.window.decorView.height
        Logger.log("SelectOnMapActivity", "Map size: $width x $height")
        synchronized(locationCentered) {
            if (!locationCentered && width != 0 && height != 0) {
                // move camera to configured area
                mapController?.moveCamera(CameraUpdates.newLatLngBounds(LocationUtils.getConfiguredBounds(), width, height, 20))
            }
        }

        // listen for camera idle
        mapController?.setOnCameraIdleListener { scheduleSearch(this) }
        // listen for camera moving
        mapController?.setOnCameraMoveListener { hideProgress(this) }

        if (hasLocationPermission()) {
            mapController?.isMyLocationEnabled = true
            mapController?.uiSettings?.isMyLocationButtonEnabled = false
        }
    }

    companion object {
        /**
         * Example: the user pans and stops at t=0, so a geocode is queued for t=500 ms. Panning
         * again at t=300 ms triggers hideProgress, which removes it. The camera target is read
         * now, on the thread that delivers the idle event.
         */
        private fun scheduleSearch(activity: SelectOnMapActivity) {
            if (!activity.firstPass) {
                val lng = activity.mapController?.cameraPosition?.target
                activity.handler.postAtTime({
                    reverseGeocode(activity, lng)
                }, activity.callbackToken,
                        SystemClock.uptimeMillis() + 500)
            }
            activity.firstPass = false
        }

        /**
         * Runs on the handler thread: geocodeAddress is called there with an empty query and the
         * target position, and both view updates are posted back to the UI thread.
         */
        private fun reverseGeocode(activity: SelectOnMapActivity, lng: LatLng?) {
            // show progress bar
            activity.runOnUiThread { showProgress(activity) }
            val res = LocationUtils.geocodeAddress("", lng, activity.applicationContext)
            activity.runOnUiThread { showResult(res, activity) }
        }

        private fun showProgress(activity: SelectOnMapActivity) {
            activity.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
            activity.findViewById<FrameLayout>(R.id.layer_pin).visibility = View.VISIBLE
        }

        /**
         * Uses only the first result. A null or empty list leaves every view as it is, including
         * the visible progress bar.
         */
        private fun showResult(res: List<SearchResult>?, activity: SelectOnMapActivity) {
            if (res != null && res.isNotEmpty()) {
                activity.findViewById<AppCompatTextView>(R.id.tv_select).visibility = View.VISIBLE
                val searchResult = res[0]
                activity.selectedResult = searchResult
                activity.findViewById<AppCompatTextView>(R.id.tv_title).text = searchResult.primaryText
                activity.findViewById<AppCompatTextView>(R.id.tv_subtitle).text = searchResult.secondaryText
                activity.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                activity.findViewById<FrameLayout>(R.id.layer_pin).visibility = View.GONE
            }
        }

        /**
         * Called on every camera move: it keeps the pin visible, hides the spinner and cancels any
         * search still waiting for its delay.
         */
        private fun hideProgress(activity: SelectOnMapActivity) {
            // hide progress bar
            activity.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            activity.findViewById<FrameLayout>(R.id.layer_pin).visibility = View.VISIBLE
            // remove pending search
            activity.handler.removeCallbacksAndMessages(activity.callbackToken)
        }
    }

    /**
     * apply returns the non-null receiver, so the toast runs only when no place has been geocoded
     * yet. Otherwise the result is serialised with GsonWrapper under "result".
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.tv_select) {
            selectedResult?.apply {
                val data = Intent()
                data.putExtra("result", GsonWrapper.instance.toJson(this))
                setResult(RESULT_OK, data)
                finish()
            }
                    ?: Toast.makeText(this, R.string.no_location_selected, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Select is hidden until a geocode succeeds. The map fragment is created here, and onMapReady
     * arrives through the contract set on it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_on_map)
        ViewCompat.setElevation(findViewById<ConstraintLayout>(R.id.layer_popup), 10f)
        findViewById<AppCompatTextView>(R.id.tv_select).visibility = View.GONE
        findViewById<FrameLayout>(R.id.layer_pin).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.tv_select).setOnClickListener(this)
        // map fragment
        if (mapController == null) {
            // creating first instance of map
            with(MapFragment.newInstance(MapOptions())) {
                // add to container
                supportFragmentManager.beginTransaction().replace(R.id.map_container, this).commit()
                // setting contract
                this.contract = this@SelectOnMapActivity
            }
        }
        // Started here so handler exists before any camera-idle callback can call scheduleSearch.
        handlerThread.start()
        handler = Handler(handlerThread.looper)
    }

    override fun onDestroy() {
        // Quitting the looper drops searches that have been queued but not yet run.
        handlerThread.quit()
        super.onDestroy()
    }

    /**
     * Checked both outside and inside the lock; the camera is centred only when the controller
     * exists, so a fix that arrives before onMapReady is ignored.
     */
    override fun onLocationChanged(location: Location) {
        super.onLocationChanged(location)
        // center camera on my location
        if (!locationCentered) synchronized(locationCentered) {
            if (!locationCentered && mapController != null) {
                mapController?.moveCamera(CameraUpdates.newLatLngZoom(LocationUtils.fromLocation(location), 16f))
                locationCentered = true
            }
        }
    }

    /**
     * The Up button acts as Back, and the item is still passed to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    override fun showsHomeButton(): Boolean {
        return true
    }

    override fun onResume() {
        super.onResume()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE)
        supportActionBar?.setTitle(R.string.select_on_map)
        logScreenView("scegli posizione mappa")
    }

    override fun getFragmentContainerId(): Int {
        return 0
    }

    override fun getToolbar(): Toolbar? {
        return findViewById<View>(R.id.toolbar) as? Toolbar
    }
}
