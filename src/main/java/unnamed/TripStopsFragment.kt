/*
 * The fragment is built through newInstance with the trip and stop ids in its arguments. With no
 * adapter yet, onResume asks for page 1, which launches StopPositionTask. The response builds a
 * new StopsAdapter and binds it, and later resumes only rebind it. Refresh, paging and swipe are
 * all off.
 */
package unnamed

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.model.infomobile.Stop
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.infomobile.StopTimesOfTripResponse
import it.fenvivo.generic.views.SmartRecyclerView

/**
 * A trip's details, opened from a departure at a stop: the trip's stops in order with their times
 * (StopPositionTask, shown by StopsAdapter), the stop it was opened from in bold. A tap on a stop
 * opens it through the host's OnStopSelectedListener; the menu reports a wrong time for the trip
 * (SignalWrongTimeFragment).
 */
class TripStopsFragment : SwipeRecyclerFragment(), StopsAdapter.StopsAdapterListener {
    /**
     * Whether it exists decides, in onResume, between rebinding and reloading.
     */
    private var adapter: StopsAdapter? = null
    /**
     * Null until a successful response; until then the menu action falls through to super.
     */
    private var trip: Trip? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first drops items already in the menu, so only the trip menu shows.
        menu.clear()
        inflater.inflate(R.menu.menu_trip, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val trip = trip ?: return super.onOptionsItemSelected(item)
        if (item.itemId != R.id.mm_signal_wrong_time) return super.onOptionsItemSelected(item)
        val route = trip.route
        // Missing values fall back in order: agency id to 0; agency name to the route's
        // agencyName, then ""; short name to long name, then "". With no host location, latitude
        // and longitude are null.
        val position = (activity as? AppInteractionListener)?.currentLocation
        (activity as? BaseLocationActivity)?.showFragment(SignalWrongTimeFragment.newInstance(
            route?.agency?.id ?: 0, route?.agency?.name ?: route?.agencyName ?: "", route?.routeId ?: "",
            route?.shortName ?: route?.longName ?: "", trip.tripId, trip.headsign ?: "", position?.latitude, position?.longitude))
        return true
    }

    override fun onResume() {
        super.onResume()
        DialogHelper.setAccessibleTitleRes(activity, R.string.trip_details)
    }

    override fun loadPage(page: Int) {
        // The page is ignored, so every call reloads the whole trip. The !! throw if the app
        // context or the trip id is missing; newInstance always sets the id.
        launchTaskDefault(StopPositionTask(appContext!!, requireArguments().getString(KEY_TRIP_ID)!!), true)
    }

    /**
     * A retry reloads the whole list, whatever page it names.
     */
    override fun retryTask(taskTag: String, page: Int) = loadPage(page)

    override fun onPageResponse(taskTag: String, response: Response?, page: Int) {
        super.onPageResponse(taskTag, response, page)
        // The indicator is hidden before the result is checked, so it also goes away on failure.
        hideRefreshIndicator()
        // A null reply, another response type, a failed status or null stop times all end in the
        // error with retry.
        val stopTimes = (response as? StopTimesOfTripResponse)?.takeIf { it.isSuccess }?.stopTimes
        if (stopTimes == null) {
            showError(showRetry = true, taskTag = taskTag)
            return
        }
        trip = stopTimes.firstOrNull()?.getTrip()
        // Stops are matched by id against the opening stop. Example: a match at index 3 bolds the
        // fourth row. A result of -1 (no id, or a stop not on this trip) becomes null, and no row
        // is bold.
        val selected = stopTimes.indexOfFirst { it.getStop()?.stopId == requireArguments().getString(KEY_STOP_ID) }
        adapter = StopsAdapter(requireContext(), stopTimes, null, selected.takeIf { it >= 0 }, null, this)
        bindAdapter()
    }

    override fun onStopClick(stop: Stop) {
        (activity as? FavouriteStopsFragment.OnStopSelectedListener)?.onStopDetailsRequested(stop)
    }

    /**
     * This layout has no swipe refresh, which matches the null from getSwipeRefreshLayout.
     */
    override fun getLayoutId(): Int = R.layout.fragment_base_list_without_swipe_refresh

    override fun getSmartRecyclerView(): SmartRecyclerView? = view?.findViewById(ViewIds.smartRecyclerView)

    override fun getSwipeRefreshLayout(): SwipeRefreshLayout? = null

    override fun getSnackbarParent(): CoordinatorLayout? = view?.findViewById(ViewIds.coordinator)

    override fun getAdapter(): RecyclerView.Adapter<*>? = adapter

    override fun getEmptyLayoutId(): Int = R.layout.layout_no_stop_times_simple

    /**
     * Always false, so onResume rebinds whenever an adapter exists.
     */
    override fun isDataLoaded(): Boolean = false

    override fun isRefreshEnabled(): Boolean = false

    override fun isPagingEnabled(): Boolean = false

    override fun isSwipeToDeleteEnabled(): Boolean = false

    override fun isSwipeable(position: Int): Boolean = false

    override fun getFlag(): Boolean? = null

    companion object {
        private const val KEY_TRIP_ID = "key_trip_id"
        private const val KEY_STOP_ID = "key_stop_id"

        fun newInstance(tripId: Int, stopId: String?): TripStopsFragment =
            TripStopsFragment().apply {
                arguments = Bundle().apply {
                    // The Int id is stored as text because loadPage reads it back with getString.
                    putString(KEY_TRIP_ID, tripId.toString())
                    // A null stop id is allowed; then no row is selected.
                    putString(KEY_STOP_ID, stopId)
                }
            }
    }
}
