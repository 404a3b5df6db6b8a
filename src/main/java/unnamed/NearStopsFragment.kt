/*
 * Shows a paged list of stops near the device and reloads it as the location changes.
 * onLocationChanged decides when to reload page 1. loadPage takes the activity's current location
 * and records it as searchLocation. loadStops then cancels any running stops request and launches
 * a new one, and also launches a ticket-shop request while searchStopsVisible is set. Replies come
 * through onPageResponse, which routes by task tag: stops replies fill the shared stops list and
 * the adapter, and ticket-shop replies are reposted on EventBus. EventBus delivery, including the
 * SearchRequest events that toggle searchStopsVisible, is active only between onResume and
 * onPause.
 */
package unnamed

import android.content.Context
import android.location.Location
import android.os.Bundle
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.model.infomobile.Stop
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.infomobile.StopsResponse
import it.fenvivo.generic.rest.response.infomobile.TicketShopsResponse
import it.fenvivo.generic.views.CustomRecyclerView
import it.fenvivo.generic.views.SmartRecyclerView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.xms.g.maps.model.LatLng
import unnamed.TicketShopsRequest as PlacesTask
import java.util.concurrent.Future

class NearStopsFragment : SwipeRecyclerFragment(), NearStopAdapter.NearStopListener {

    companion object {
        fun newInstance(): Fragment {
            return NearStopsFragment().setArgumentsOnce(Bundle())
        }
    }

    /**
     * Implemented by the host context, which onAttach enforces; stopTime stays null when a whole
     * stop, not one of its times, was chosen.
     */
    interface NearStopListener {
        fun onNearStopSelected(stop: Stop, stopTime: StopTime? = null)
    }

    /**
     * Created on the first successful stops reply and reused afterwards, so getAdapter returns
     * null until then.
     */
    private var adapter: NearStopAdapter? = null
    /**
     * Set in onAttach and cleared in onDetach; the click callbacks dereference it with !!, so they
     * must only fire while attached.
     */
    private var listener: NearStopListener? = null

    /**
     * Futures of the running ticket-shop and stops requests, kept so each new launch can cancel
     * the previous one.
     */
    private var placesTask: Future<*>? = null
    private var stopsTask: Future<*>? = null
    /**
     * Radius of the last loadStops call; loadPage reuses it so later pages keep the same radius.
     */
    private var radius: Int? = null

    private var stopsResponse: StopsResponse? = null
    /**
     * Location of the last loadPage search, from which onLocationChanged measures how far the
     * device has moved.
     */
    private var searchLocation: Location? = null
    /**
     * Latest fix, stored even while updates are disabled; retryTask reloads around it.
     */
    private var lastLocation: Location? = null

    /**
     * When false, location changes are still recorded but never trigger a reload.
     */
    private var updatesEnabled = true
    private var searchStopsVisible = false

    /**
     * The same list instance is handed to the adapter, so it is cleared and appended in place
     * rather than replaced.
     */
    var stops = ArrayList<Stop>()
    private val lock = Any()

    /**
     * onStopClick and onShowMoreClick pass no stop time, so the listener receives null for it.
     */
    override fun onStopTimeClick(stop: Stop, stopTime: StopTime) {
        listener!!.onNearStopSelected(stop, stopTime)
    }

    override fun onStopClick(stop: Stop) {
        listener!!.onNearStopSelected(stop)
    }

    override fun onShowMoreClick(stop: Stop) {
        logEvent("mostra_tutto")
        listener!!.onNearStopSelected(stop)
    }

    override fun getScreenName(): String {
        return ""
    }

    /**
     * Reloads only for fixes that report an accuracy under 65 m. For example, with accuracy 30 m,
     * a move of 50 m from searchLocation reloads page 1, while a move of 20 m does nothing.
     */
    override fun onLocationChanged(location: Location) {
        lastLocation = location
        if (!updatesEnabled) {
            return
        }

        if (location.hasAccuracy()) {
            if (location.accuracy < 65) {
                searchLocation?.run {
                    if (distanceTo(location) >= 40) {
                        synchronized(lock) {
                            loadPage(1)
                        }
                    }
                } ?: run {
                    // Reached only when searchLocation is null, because the branch above always
                    // yields Unit; the first accurate fix therefore always loads.
                    synchronized(lock) {
                        loadPage(1)
                    }
                }
            }
        }
    }

    override fun bindAdapter() {
        super.bindAdapter()
        ViewCompat.setNestedScrollingEnabled(getSmartRecyclerView().recyclerView, false)
    }

    override fun onPageResponse(taskTag: String, response: Response?, page: Int) {
        super.onPageResponse(taskTag, response, page)

        // The first tag goes to stops handling and the second to ticket-shop handling; other tags
        // are handled only by the base class.
        if (taskTag == "7ns1rE") {
            onStopsLoaded(taskTag, response, page)
        } else if (taskTag == "QUh5Bg") {
            onTicketShopsLoaded(taskTag, response, page)
        }
    }

    override fun onTaskStarted(taskTag: String) {
        if (taskTag == "7ns1rE") {
            // Shows the default loading view only for the stops tag, and only when the base class
            // is not already loading.
            if (!loading) {
                this.showLoadingDefault()
            }
        }
    }

    override fun getAdapter(): RecyclerView.Adapter<*>? {
        return adapter
    }

    override fun retryTask(taskTag: String, page: Int) {
        if (taskTag == "7ns1rE") {
            // Does nothing before the first fix arrives; radius is not passed, so loadStops stores
            // null as the radius.
            lastLocation?.run {
                loadStops(this, page)
            }
        }
    }

    override fun shouldRegisterLocation(): Boolean? {
        return null
    }

    override fun isDataLoaded(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getEmptyLayoutId(): Int {
        return R.layout.layout_no_near_stops
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is NearStopListener) {
            listener = context
        } else
            throw   RuntimeException("${requireContext()} must implement OnNearPlacesFragmentInteractionListener")
    }

    override fun onDetach() {
        super.onDetach()

        listener = null
    }

    /**
     * A page 1 reply replaces the list and later pages append, so 10 stops on page 1 plus 10 on
     * page 2 give 20. An unauthorized reply logs out, not-found ends paging, and an error message
     * shows a dialog only while attached and started. A null reply or any other failure falls
     * through to showError.
     */
    fun onStopsLoaded(taskTag: String, response: Response?, page: Int) {
        try {
            if (response != null) {
                if (response.isSuccess) {
                    stopsResponse = response as StopsResponse?
                    EventBus.getDefault().post(stopsResponse)
                    hasMorePages = stopsResponse!!.hasNext
                    if (page == 1) {
                        stops.clear()
                    }
                    stops.addAll(stopsResponse!!.stops!!)
                    if (adapter == null) {
                        adapter = NearStopAdapter(stops, attachedContext!!, this)
                        bindAdapter()
                    } else {
                        adapter!!.notifyDataSetChanged()
                    }
                    return
                } else if (response.isUnauthorized) {
                    logout()
                    return
                } else if (response.isNotFound) {
                    hasMorePages = false
                    return
                } else if (response.hasErrorMessage()) {
                    if (isAttachedAndStarted) {
                        DialogHelper.showAppMessageText(attachedContext!!, response.errorMessage!!)
                    }
                    return
                }
            }
            // Only reached when no branch above returned.
            showError(true, taskTag, page)
        } finally {
            hideRefreshIndicator()
            // Runs on every path, so the adapter's loading footer always ends up matching
            // hasMorePages, which turns false after a not-found reply.
            adapter?.isLoading = hasMorePages
        }
    }

    override fun stopLoading() {

    }

    override fun onPause() {
        // Unregisters before super.onPause, mirroring onResume, which registers after
        // super.onResume.
        unregisterBus()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        registerBus()
        DialogHelper.setAccessibleTitleRes(activity, R.string.section_stops)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_base_list_without_swipe_refresh
    }

    override fun getSmartRecyclerView(): SmartRecyclerView {
        return requireView().findViewById(ViewIds.smartRecyclerView)
    }

    override fun isSwipeable(position: Int): Boolean {
        return false
    }

    fun isRtl(): Boolean {
        return true
    }

    fun useRotatedLayout(): Boolean {
        return false
    }

    override fun getSwipeRefreshLayout(): SwipeRefreshLayout? {
        return null
    }

    override fun isRefreshEnabled(): Boolean {
        return false
    }

    override fun isSwipeToDeleteEnabled(): Boolean {
        return false
    }

    override fun getSnackbarParent(): CoordinatorLayout {
        return requireView().findViewById<CoordinatorLayout>(ViewIds.coordinator)
    }

    /**
     * Cancels the previous stops request and stores the radius before launching the new one. On a
     * connectivity problem, the sendNet callback shows the no-connection state for this page and
     * marks the adapter as loading.
     */
    fun loadStops(location: Location, page: Int = 1, radius: Int? = null) {
        cancelStopsTask()

        this.radius = radius
        stopsTask = launchTask(NearbyStopsTask(location.latitude, location.longitude, appContext!!, page, radius = radius), true, sendNet = { taskTag, show ->
            showNoConnection(taskTag, show, page)
            adapter?.isLoading = true
        })

        if (searchStopsVisible) {
            fetchStopsAt(location, page, radius)
        }
    }

    fun loadStopsNearPosition(position: LatLng, page: Int, radius: Int?) {
        Location("").run {
            // Copies c() into latitude and d() into longitude before delegating to loadStops.
            latitude = position.c()
            longitude = position.d()
            loadStops(this, page, radius)
        }
    }

    override fun loadPage(page: Int) {
        (activity as? AppInteractionListener)?.currentLocation?.run {
            searchLocation = this
            loadStops(this, page, radius)
        }
    }

    private fun registerBus() {
        try {
            // Exceptions from EventBus, such as a second registration, are logged instead of
            // thrown.
            EventBus.getDefault().register(this);
        } catch (ignored: Exception) {
            Logger.logException(ignored)
        }
    }

    private fun unregisterBus() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (ignored: Exception) {
            Logger.logException(ignored)
        }
    }

    private fun onTicketShopsLoaded(taskTag: String, response: Response?, page: Int) {
        // Only successful replies are posted; null or failed replies are dropped without any error
        // display.
        if (response != null) {
            if (response.isSuccess) {
                val ticketShopsResponse = response as TicketShopsResponse
                EventBus.getDefault().post(ticketShopsResponse)
            }
        }
    }

    @Subscribe
    fun onSearchStopsStateChanged(event: SearchRequest) {
        // Only a data value of exactly true sets the flag; null or false clears it.
        searchStopsVisible = event.data == true
    }

    private fun fetchStops(lat: Double, lon: Double, page: Int, radius: Int?) {
        // Cancels the previous ticket-shop request, then launches a TicketShopsRequest, imported
        // here as PlacesTask.
        cancelPlacesTask()
        placesTask = launchTaskDefault(PlacesTask(appContext!!, lat, lon, radius, page), false)
    }

    private fun fetchStopsAt(location: Location, page: Int, radius: Int?) {
        fetchStops(location.latitude, location.longitude, page, radius)
    }

    fun fetchStopsAtPosition(position: LatLng, page: Int, radius: Int?) {
        fetchStops(position.c(), position.d(), page, radius)
    }

    fun getUpdatesEnabled(): Boolean {
        return updatesEnabled
    }

    /**
     * Only gates onLocationChanged; requests already running are not cancelled.
     */
    fun setUpdatesEnabled(updatesEnabled: Boolean) {
        this.updatesEnabled = updatesEnabled
    }

    fun cancelPlacesTask() {
        cancelTask(placesTask)
    }

    fun cancelStopsTask() {
        cancelTask(stopsTask)
    }
}
