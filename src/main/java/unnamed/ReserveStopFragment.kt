/*
 * Lets the user find nearby stops, pick one, choose a trip that serves it and book that trip,
 * using three background requests that run one after another. A stop search starts from the first
 * accurate location fix in onLocationChanged, or from the current location when the update button
 * is pressed, and its result fills the stops list. Tapping a stop saves its code and loads its
 * stop times, which open a dialog of trips. Choosing a trip saves it and starts the booking. Each
 * request kind keeps its own future, and onTaskFinished sends each result, by tag, to a handler
 * that checks success, then unauthorized, then a server error message, and otherwise shows a
 * connection error.
 */
package unnamed

import android.content.Context
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.model.infomobile.Stop
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.infomobile.StopTimesResponse
import it.fenvivo.generic.rest.response.infomobile.StopsResponse
import it.fenvivo.generic.views.NpaLinearLayoutManager
import java.util.concurrent.Future

/**
 * The host activity must implement ReserveStopInteractionListener, or onAttach throws.
 */
class ReserveStopFragment : BaseFragment(), View.OnClickListener, NearStopAdapter.NearStopListener,
    ResponseListener {

    private var listener: ReserveStopInteractionListener? = null

    /**
     * Set once the first accurate fix has started a search, so later location updates start no new
     * search and only the update button searches again.
     */
    private var locationFound = false

    /**
     * Futures of the running tasks, one per request kind; each load method cancels the stored
     * future before replacing it, so at most one task of each kind started here is pending.
     */
    private var nearbyStopsFuture: Future<*>? = null
    private var stopTimesFuture: Future<*>? = null
    private var bookingFuture: Future<*>? = null

    private var stopsAdapter: NearStopAdapter? = null

    /**
     * Code of the last tapped stop, read by onStopTime when booking; selectedStopTime is read
     * later to build the booking confirmation text.
     */
    private var stopId: String? = null
    private var selectedStopTime: StopTime? = null

    /**
     * Trip chooser opened by handleStopTimesResponse and dismissed when a trip is chosen.
     */
    private var dialog: AlertDialog? = null

    override fun onTaskFinished(
        taskTag: String,
        response: Response?,
        page: Int,
    ) {
        super.onTaskFinished(taskTag, response, page)
        // Tags not matched here get only the base class handling.
        when (taskTag) {
            "7ns1rE" -> handleStopsResponse(response)
            "2R385t" -> handleStopTimesResponse(response)
            "o2q" -> handleBookingResponse(response)
        }
    }

    override fun onTaskStarted(taskTag: String) {
        super.onTaskStarted(taskTag)
        // Only the stop-times and booking tasks show a loading toast here; stop searches show
        // their own toast from onClick or onLocationChanged.
        if (taskTag == "2R385t") {
            Toast.makeText(attachedContext!!, R.string.loading, Toast.LENGTH_SHORT).show()
        } else if (taskTag == "o2q") {
            Toast.makeText(attachedContext!!, R.string.loading, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onStopClick(stop: Stop) {
        val code = stop.code
        // Stops without a code are skipped, since both the stop-times request and the later
        // booking need it.
        if (code != null) {
            stopId = code
            loadStopTimes(code)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ReserveStopInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(
                "$context must implement OnReserveStopFragmentInteractionListener"
            )
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.btn_update) {
            // The location comes from the activity only when it implements AppInteractionListener;
            // otherwise it is null and the not-available toast is shown.
            val location = (activity as? AppInteractionListener)?.currentLocation
            if (location != null) {
                // The toast needs an attached, started fragment, but the search starts either way.
                if (isAttachedAndStarted()) {
                    Toast.makeText(context, R.string.loading, Toast.LENGTH_SHORT).show()
                }
                loadNearbyStops(location, radius = DEFAULT_RADIUS)
            } else if (isAttachedAndStarted()) {
                Toast.makeText(context, R.string.not_available_location, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_reserve_stop, container, false)

        val layoutManager = NpaLinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // The list has no adapter until handleStopsResponse sets one.
        rootView.findViewById<RecyclerView>(R.id.stops_list).layoutManager = layoutManager

        rootView.findViewById<AppCompatButton>(R.id.btn_update).setOnClickListener(this)

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onLocationChanged(location: Location) {
        super.onLocationChanged(location)
        // For example, a 15 m fix with no earlier search starts a search with radius 20, and a
        // later 10 m fix does nothing because locationFound is now true. A 30 m fix never
        // qualifies.
        if (location.accuracy < 21.0f && !locationFound) {
            Toast.makeText(
                attachedContext,
                R.string.location_found_requesting_stops,
                Toast.LENGTH_SHORT,
            ).show()

            loadNearbyStops(location, radius = DEFAULT_RADIUS)
            locationFound = true
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as? AppCompatActivity)?.supportActionBar?.setTitle(R.string.reserve_stop)
        DialogHelper.setAccessibleTitleRes(activity, R.string.reserve_stop)
    }

    override fun onStopTime(stopTime: StopTime) {
        dialog?.dismiss()
        selectedStopTime = stopTime
        // Booking combines the stop code saved by the last stop tap with the route id and headsign
        // of the chosen trip, and uses the default message.
        bookStop(stopId!!, stopTime.getTrip()?.route?.routeId!!, stopTime.getTrip()?.headsign!!)
    }

    override fun onStopTimeClick(stop: Stop, stopTime: StopTime) {
    }

    override fun onShowMoreClick(stop: Stop) {
    }

    override fun retryTask(taskTag: String, page: Int) {
    }

    override fun stopLoading() {
    }

    override fun getSnackbarParent(): CoordinatorLayout {
        return requireView().findViewById(R.id.coordinator)
    }

    override fun getScreenName(): String {
        return "Prenota fermata"
    }

    override fun getFlag() = true

    fun loadNearbyStops(
        location: Location,
        page: Int = 1,
        radius: Int? = null,
    ) {
        // Page defaults to 1.
        cancelNearbyStops()
        nearbyStopsFuture = this.launchTaskDefault(
            NearbyStopsTask(
                location.latitude,
                location.longitude,
                appContext!!,
                page,
                radius = radius,
            ),
            false,
        )
    }

    fun loadStopTimes(stopId: String) {
        cancelStopTimes()
        stopTimesFuture = launchTaskDefault(
            StopTimesRequest(appContext!!, stopId),
            false,
        )
    }

    fun bookStop(stopId: String, routeId: String, headsign: String, message: String = "Messaggio") {
        cancelBooking()
        bookingFuture = launchTaskDefault(
            ReserveBookingTask(attachedContext!!, stopId, routeId, headsign, message),
            false,
        )
    }

    fun cancelNearbyStops() {
        this.cancelTask(nearbyStopsFuture)
    }

    fun cancelStopTimes() {
        this.cancelTask(stopTimesFuture)
    }

    fun cancelBooking() {
        this.cancelTask(bookingFuture)
    }

    fun handleStopsResponse(response: Response?) {
        if (response?.isSuccess == true) {
            val stopsResponse = response as StopsResponse
            // A null list becomes empty, so the adapter is still replaced and the empty-result
            // toast can show.
            val stops = stopsResponse.stops ?: ArrayList()

            // A new adapter is built for each result, replacing any earlier list.
            stopsAdapter = NearStopAdapter(stops, attachedContext!!, this)
            requireView().findViewById<RecyclerView>(R.id.stops_list).adapter = stopsAdapter

            if (stops.size == 0 && isAttachedAndStarted()) {
                Toast.makeText(attachedContext, R.string.no_stops_near_you_press_update, Toast.LENGTH_SHORT).show()
            }
        } else if (response?.isUnauthorized == true) {
            logout()
        } else if (response != null && response.hasErrorMessage()) {
            if (isAttachedAndStarted()) {
                DialogHelper.showAppMessageText(attachedContext!!, response.errorMessage!!)
            }
        } else {
            if (isAttachedAndStarted()) {
                Toast.makeText(context, R.string.connection_error, Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun handleStopTimesResponse(response: Response?) {
        if (response?.isSuccess == true) {
            val stopTimesResponse = response as StopTimesResponse

            // First stop time of each group, else only the first plain result
            val times = stopTimesResponse.tripsByStop?.values?.map { list: List<StopTime> -> list[0] }?.toList()
                ?: if (!stopTimesResponse.results.isNullOrEmpty()) listOf(stopTimesResponse.results!![0]) else listOf()

            // The dialog's content is built in code; StopTimeAdapter reports the chosen trip back
            // through onStopTime.
            val recyclerView = RecyclerView(attachedContext!!)
            val layoutManager = NpaLinearLayoutManager(attachedContext!!)
            layoutManager.orientation = RecyclerView.VERTICAL
            recyclerView.layoutManager = layoutManager
            recyclerView.adapter = StopTimeAdapter(ArrayList(times), attachedContext!!, this)

            // Not cancelable, so only the Cancel button or choosing a trip closes it. It is kept
            // in dialog so that onStopTime can dismiss it.
            dialog = AlertDialog.Builder(attachedContext!!)
                .setTitle(R.string.which_bus_want_reserve)
                .setCancelable(false)
                .setView(recyclerView)
                .setNegativeButton(R.string.cancel, null)
                .show()
        } else if (response?.isUnauthorized == true) {
            logout()
        } else if (response?.hasErrorMessage() == true) {
            if (isAttachedAndStarted()) {
                DialogHelper.showAppMessageText(attachedContext!!, response.errorMessage!!)
            }
        } else {
            if (isAttachedAndStarted()) {
                Toast.makeText(context, R.string.connection_error, Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun handleBookingResponse(response: Response?) {
        if (response?.isSuccess == true) {
            // The confirmation names the chosen trip's route short name and headsign, plus its
            // arrival time, taken from selectedStopTime.
            Toast.makeText(
                attachedContext,
                getString(
                    R.string.booking_completed_on_bus_next_transit_at,
                    "${selectedStopTime?.getTrip()?.route?.shortName} ${selectedStopTime?.getTrip()?.headsign}",
                    selectedStopTime?.getArrivalTime(),
                ),
                Toast.LENGTH_SHORT,
            ).show()
        } else if (response?.isUnauthorized == true) {
            // Unauthorized results end the session in all three handlers, checked before any error
            // message.
            logout()
        } else if (response?.hasErrorMessage() == true) {
            if (isAttachedAndStarted()) {
                DialogHelper.showAppMessageText(attachedContext!!, response.errorMessage!!)
            }
        } else {
            if (isAttachedAndStarted()) {
                Toast.makeText(context, R.string.connection_error, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Has no members; the host only has to declare it to pass the check in onAttach.
     */
    interface ReserveStopInteractionListener

    companion object {
        const val TAG = "ReserveStopFragment"
        /**
         * Radius used by both the automatic search and the button-triggered search.
         */
        const val DEFAULT_RADIUS = 20

        fun newInstance(): Fragment {
            return ReserveStopFragment()
        }
    }
}
