/*
 * Lists the upcoming stop times for one stop inside a bottom sheet and, when one is picked, loads
 * that trip's stops for the parent sheet. The stop id comes from the arguments built by
 * newInstance, and onResume starts the stop-times request. Task results come back through
 * onTaskFinished and are routed by task tag to handleStopTimes or handleStopTimesOfTrip. A picked
 * row is stored in selectedStopTime, which the trip handler and retries both read. bindFragment
 * must be given a parent that implements TripStopTimesListener, since it receives the loaded trip
 * and logout calls.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.model.infomobile.Stop
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.infomobile.StopTimesOfTripResponse
import it.fenvivo.generic.rest.response.infomobile.StopTimesResponse
import it.fenvivo.generic.views.NpaLinearLayoutManager
import it.fenvivo.generic.views.SmartRecyclerView
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.Future
import org.xms.g.maps.model.LatLng

class StopTimesFragment : BaseViewCacheFragment(), ResponseListener, View.OnClickListener {

    private lateinit var stopId: String
    private var dataLoaded = false
    private var tripsFuture: Future<*>? = null
    private var stopTimesFuture: Future<*>? = null
    private var adapter: StopTimeAdapter? = null
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place, so the same
     * adapter instance keeps pointing at it.
     */
    private val stopTimes = ArrayList<StopTime>()
    private var listener: TripStopTimesListener? = null
    /**
     * Last row picked; kept so a failed trip request can be retried and so the loaded trip can be
     * taken from it.
     */
    private var selectedStopTime: StopTime? = null
    private var parentFragment: BaseBottomSheet? = null

    interface TripStopTimesListener : BaseLocationFragment.FragmentHostListener {
        fun onTripStopTimesLoaded(trip: Trip, stopTimes: ArrayList<StopTime>)
    }

    override fun onTaskFinished(taskTag: String, response: Response?, page: Int) {
        // Tags not listed here are ignored.
        when (taskTag) {
            "2R385t" -> handleStopTimes(response)
            "AgM" -> handleStopTimesOfTrip(response)
        }
    }

    override fun onRetry(taskTag: String, page: Int) {
        // A retry under the trip tag repeats the fetch for the stored row, if there is one; every
        // other tag reloads the stop times.
        if (taskTag == "AgM") selectedStopTime?.let { onStopTime(it) } else loadTrips()
    }

    fun onTaskFailure(taskTag: String) {
        when (taskTag) {
            "2R385t" -> showConnectionError(true, taskTag)
            "AgM" -> showConnectionError(true, taskTag)
        }
    }

    override fun bindFragment(fragment: BaseBottomSheet) {
        this.parentFragment = fragment
        // The parent is stored whether or not it implements the listener, but a parent that
        // doesn't ends in an exception.
        if (fragment is TripStopTimesListener) {
            listener = fragment
        } else {
            throw RuntimeException("Parent fragment has to implement child interface!!")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without stop_id the fragment has nothing to load, so creation fails; newInstance always
        // sets it.
        if (arguments == null || !arguments!!.containsKey("stop_id")) {
            throw RuntimeException("Mising parameter")
        }

        stopId = requireArguments().getString("stop_id")!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = LayoutInflater.from(context).inflate(R.layout.fragment_tracker_trips, container, false)
        val recycler = root.findViewById<SmartRecyclerView>(ViewIds.stopTimesList)
        recycler.setEmptyView(R.layout.layout_no_stop_times)

        val layoutManager: LinearLayoutManager = NpaLinearLayoutManager(context)
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        root.findViewById<SmartRecyclerView>(ViewIds.stopTimesList).recyclerView.layoutManager = layoutManager

        return root
    }

    override fun onResume() {
        super.onResume()
        parentFragment?.onChildTagChanged(TAG)
        // Loading is skipped while dataLoaded is true.
        if (!dataLoaded) {
            loadTrips()
        }
    }

    /**
     * Runs after the view exists, which getCachedView needs in order to find the action button in
     * this.view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (getCachedView(ViewIds.actionButton) as AppCompatButton).visibility = View.GONE
    }

    override fun onStopTime(stopTime: StopTime) {
        selectedStopTime = stopTime
        // The row is stored before the request starts so handleStopTimesOfTrip and onRetry can
        // reach it.
        fetchStopPosition(stopTime.getTrip()?.tripId.toString())
    }

    /**
     * Fetch stop position.
     *
     * @param tripId   the trip id.
     * @param location the location.
     */
    fun fetchStopPosition(tripId: String, location: LatLng? = null) {
        // Any task still held in stopTimesFuture is cancelled first, so that field only ever
        // tracks the newest fetch.
        cancelRequests()
        stopTimesFuture = launch({ StopPositionTask(getAppContext()!!, tripId, location) }, true)
    }

    /**
     * Handle stop times.
     *
     * @param response the response.
     */
    fun handleStopTimes(response: Response?) {
        try {
            // Branches run in order: success, unauthorized (log out), server error message (dialog
            // only while the fragment is added), then connection error. The progress bar is hidden
            // in every case, even when a cast or null assertion throws.
            if (response != null && response.isSuccess()) {
                stopTimes.clear()
                val res = response as StopTimesResponse
                stopTimes.addAll(res.results!!)

                // The adapter is built once over stopTimes; later results only refill the list and
                // notify it.
                if (adapter == null) {
                    adapter = StopTimeAdapter(stopTimes, requireContext(), this, false)
                }
                (getCachedView(ViewIds.stopTimesList) as SmartRecyclerView).recyclerView.adapter = adapter
                adapter?.notifyDataSetChanged()

                // An empty successful result replaces the empty-view text with the no-next-times
                // message.
                if (stopTimes.isEmpty()) {
                    showNoNextTimes()
                }
            } else if (response != null && response.isUnauthorized()) {
                getInteractionListener()?.logout()
            } else if (response != null && response.hasErrorMessage()) {
                if (isAdded) DialogHelper.showAppMessageText(requireContext(), response.errorMessage!!)
            } else {
                showConnectionError(true)
            }
        } finally {
            hideProgress()
        }
    }

    /**
     * Handle stop times of trip.
     *
     * @param response the response.
     */
    fun handleStopTimesOfTrip(response: Response?) {
        try {
            if (response != null && response.isSuccess()) {
                val res = response as StopTimesOfTripResponse
                // Both the stored row and its trip must be non-null here, or this throws.
                listener?.onTripStopTimesLoaded(selectedStopTime!!.getTrip()!!, res.stopTimes!!)
            } else if (response != null && response.isUnauthorized()) {
                listener?.logout()
            } else if (response != null && response.hasErrorMessage()) {
                if (isAdded) DialogHelper.showAppMessageText(requireContext(), response.errorMessage!!)
            } else {
                showConnectionError(true)
            }
        } finally {
            hideProgress()
        }
    }

    /**
     * Show no next times.
     */
    fun showNoNextTimes() {
        (getCachedView(ViewIds.emptyText) as AppCompatTextView).setText(R.string.no_next_times)
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun getFlag(): Boolean? {
        return false
    }

    fun onSetupDone() {

    }

    /**
     * Resolved through the view cache, so it is null once the view is gone.
     */
    override val progressBar: ContentLoadingProgressBar? get() {
        return getCachedView(ViewIds.progressBar) as ContentLoadingProgressBar?
    }

    /**
     * The cast is to a non-null type, so reading this without a view or without the coordinator
     * throws.
     */
    override val snackbarAnchor: CoordinatorLayout get() {
        return getCachedView(ViewIds.coordinator) as CoordinatorLayout
    }

    fun onTaskProgress(taskTag: String, page: Int) {

    }

    override fun onClick(v: View) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Returns the view with the given id, looking it up once and caching it.
     */
    fun getCachedView(id: Int): View? {
        var view = viewCache[id]
        // Only non-null lookups are cached; a missing view is searched for again next time.
        if (view == null) {
            view = this.view?.findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    /**
     * Cancel stop times task.
     */
    override fun cancelRequests() {
        // Cancels only stopTimesFuture.
        cancelFuture(stopTimesFuture)
    }

    /**
     * Load trips.
     */
    fun loadTrips() {
        tripsFuture = launch({ StopTimesRequest(getAppContext()!!, stopId) }, false)
    }

    companion object {
        val TAG: String = StopTimesFragment::class.java.simpleName

        /**
         * Stores the stop's id under stop_id, the key that onCreate requires.
         */
        fun newInstance(stop: Stop): StopTimesFragment {
            val args = Bundle()
            args.putString("stop_id", stop.stopId)
            val fragment = StopTimesFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
