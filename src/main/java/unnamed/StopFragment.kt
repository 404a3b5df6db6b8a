/*
 * Shows the departure times at one stop for a chosen day, and lets the user pick a route, open
 * trip details, reserve a stop on a trip and mark the stop as a favourite. onCreate rebuilds the
 * stop, optional route, headsign and service date from the fragment arguments, or takes only a
 * stop id. loadPage then decides whether the stop must be fetched first, whether a route list is
 * shown, or whether times for one route load straight away. Each request is launched under a tag
 * constant and its Future is kept, so a repeated request cancels the previous one. onPageResponse
 * sends every reply back to a handler by that tag, and the day, month, year and isToday fields
 * feed every request and every service date passed to the host, which must implement
 * StopFragmentListener.
 */
package unnamed

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import biz.zetesis.busfinderdroid.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import io.objectbox.Box
import io.objectbox.kotlin.boxFor
import io.objectbox.query.QueryBuilder
import it.fenvivo.generic.MyApplication
import it.fenvivo.generic.model.infomobile.Stop
import it.fenvivo.generic.model.infomobile.StopEntityInfo as Stop_
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.infomobile.SimpleStopTimesResponse
import it.fenvivo.generic.rest.response.infomobile.StopResponse
import it.fenvivo.generic.rest.response.infomobile.StopTimesResponse
import it.fenvivo.generic.services.FavouritesIntentService
import it.fenvivo.generic.utils.GsonWrapper
import it.fenvivo.generic.views.NpaLinearLayoutManager
import it.fenvivo.generic.views.SmartRecyclerView
import java.util.Calendar
import java.util.concurrent.Future
import unnamed.RoutesHeaderAdapter.RouteClickListener
import unnamed.StopInfoRequest2 as LoadStopTask
import unnamed.StopTimeAdapter2 as StopTimesAdapter

/**
 * Acts as its own click, date-set, response and stop-time listener, so every dialog, button and
 * adapter on this screen reports back into the methods below.
 */
class StopFragment : SwipeRecyclerFragment(),
    View.OnClickListener,
    DatePickerDialog.OnDateSetListener,
    ResponseListener, StopTimesAdapter.StopTimeListener {

    companion object {
        /**
         * Bundle keys; onCreate needs either ARGS_STOP or ARGS_STOP_ID and throws when neither is
         * present.
         */
        private const val ARGS_STOP = "key_stop"
        private const val ARGS_ROUTE = "key_route"
        private const val ARGS_HEADSIGN = "key_headsign"
        private const val ARGS_SERVICE_DATE = "key_service_date"
        private const val ARGS_STOP_ID = "key_stop_id"

        /**
         * Tags that pair each launched request with its handler in onPageResponse and its retry in
         * retryTask; they only need to differ from one another.
         */
        private const val TASK_PASSES_IN_STOP = "2R385t"
        private const val TASK_LOAD_STOP = "21bb"
        private const val TASK_RESERVE_BOOKING = "o2q"
        private const val TASK_LOAD_ROUTE_TIMES = "3MM11up"


        /**
         * Serialises the stop with GsonWrapper and the route with JsonUtils, and onCreate reads
         * each back with the same helper. Null extras are left out, so onCreate's empty-string
         * defaults apply. serviceDate must be three dash-separated integers, year first, with a
         * 1-based month, because onCreate splits it on "-" and parses parts 0, 1 and 2.
         */
        fun newInstance(stop: Stop, route: Route? = null, headsign: String? = null, serviceDate: String? = null): Fragment {
            val bundle = Bundle()
            bundle.putString(ARGS_STOP, GsonWrapper.instance.toJson(stop))
            if (route != null)
                bundle.putString(ARGS_ROUTE, JsonUtils.toJson(route))
            if (headsign != null)
                bundle.putString(ARGS_HEADSIGN, headsign)
            if (serviceDate != null)
                bundle.putString(ARGS_SERVICE_DATE, serviceDate)
            return StopFragment().setArgumentsOnce(bundle)

        }
    }

    /**
     * Implemented by the host activity, since onAttach throws otherwise. Each serviceDate is null
     * for today and otherwise built from the fields as year-month-day, without zero padding.
     */
    interface StopFragmentListener {
        fun onShowTripDetails(stopTime: SimpleStopTime, route: Route, stop: Stop, serviceDate: String?)
        fun onShowStopTimeDetails(stopTime: StopTime, serviceDate: String?)
        fun onShowAllLines(stop: Stop, serviceDate: String?)
    }


    private var listener: StopFragmentListener? = null
    /**
     * Null only when the fragment was created from a stop id; handleStopResponse fills it on the
     * first successful load.
     */
    private var stop: Stop? = null // può essere caricato prima data stopId o già disponibile.
    /**
     * Holds an empty string rather than null when the stop arguments carry no headsign;
     * loadStopTimes needs it non-null.
     */
    private var headsign: String? = null
    /**
     * When set, loadPage skips the route list and loads this route's times directly, and the
     * show-all-lines button is made visible.
     */
    private var initialRoute: Route? = null
    private var stopId: String? = null
    /**
     * Cleared by bottomSheetCallback when the sheet hides; it takes precedence over initialRoute
     * when times are loaded and trip details are built.
     */
    private var selectedRoute: Route? = null // quando c'è più di una route associata alla fermata
    /**
     * Saved when a booking starts, so handleBookingResponse can name the route, headsign and
     * arrival time. Both stay set afterwards, and the message prefers selectedStopTime when both
     * are non-null.
     */
    private var selectedStopTime: StopTime? = null
    private var selectedSimpleStopTime: SimpleStopTime? = null
    /**
     * Selected service date with a 1-based month (Calendar.MONTH plus one, so March is 3);
     * onCreate starts it at the current date.
     */
    private var day: Int = 0
    private var month: Int = 0
    private var year: Int = 0
    /**
     * Recomputed by updateDateLabel; while true, requests pass null as their date flag and the
     * host receives a null serviceDate.
     */
    private var isToday: Boolean = true
    /**
     * Backing list for the paged StopTimeAdapter; page 1 clears it and later pages append to it.
     */
    private val stopTimeList = arrayListOf<StopTime>()
    /**
     * The main list's adapter, returned by getAdapter. It switches between RoutesHeaderAdapter,
     * StopTimesAdapter and StopTimeAdapter as replies arrive.
     */
    private var recyclerAdapter: RecyclerView.Adapter<*>? = null
    /**
     * Set only when route times go into the bottom sheet's list; onResume attaches it to that list
     * again.
     */
    private var stopTimesAdapter: StopTimesAdapter? = null
    /**
     * Used only in onCreate to look up the favourite state; null when MyApplication provides no
     * store.
     */
    private var stopBox: Box<Stop>? = null
    /**
     * Drives the heart icon in onPrepareOptionsMenu and decides which favourites action the menu
     * item enqueues.
     */
    private var isFavourite: Boolean = false
    /**
     * Forgets the chosen route when the sheet is hidden. After that, the next loadPage with
     * several routes only rebinds the route list instead of reloading times.
     */
    private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {

        override fun onStateChanged(sheetView: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN)
                selectedRoute = null
        }

        override fun onSlide(sheetView: View, slideOffset: Float) {
        }
    }
    /**
     * Created in onCreateView and hidden at first; it is expanded when route times arrive while
     * the main list shows something other than route times.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null

    /**
     * Store id of the first matching stop, set only when some match is a favourite; stays 0
     * otherwise.
     */
    private var stopDbId: Long = 0

    /**
     * One Future per request kind, so each loader can cancel its own previous request before
     * starting a new one.
     */
    private var stopTimesTask: Future<*>? = null
    private var bookingTask: Future<*>? = null
    private var routeTimesTask: Future<*>? = null
    private var stopTask: Future<*>? = null

    /**
     * Stop and route-time loads always show the loading indicator; paged stop times show it only
     * when none is already showing, and bookings show none.
     */
    override fun onTaskStarted(taskTag: String) {
        when (taskTag) {
            TASK_LOAD_STOP, TASK_LOAD_ROUTE_TIMES -> showLoadingDefault()
            TASK_PASSES_IN_STOP -> if (!loading) showLoadingDefault()
        }
    }

    /**
     * The superclass handles the reply first, then it is routed by tag; tags not listed are
     * ignored here.
     */
    override fun onPageResponse(taskTag: String, response: Response?, page: Int) {
        super.onPageResponse(taskTag, response, page)
        when (taskTag) {
            TASK_LOAD_STOP -> handleStopResponse(taskTag, response, page)
            TASK_LOAD_ROUTE_TIMES -> handleSimpleStopTimesResponse(taskTag, response, page)
            TASK_PASSES_IN_STOP -> handleStopTimesResponse(taskTag, response, page)
            TASK_RESERVE_BOOKING -> handleBookingResponse(taskTag, response, page)
        }
    }
    /**
     * Re-runs a failed load from the current state; route times retry with the picked route, else
     * the initial one. Bookings are not retried from here.
     */
    override fun retryTask(taskTag: String, page: Int) {
        when (taskTag) {
            TASK_LOAD_STOP -> loadStop()
            TASK_LOAD_ROUTE_TIMES -> loadRouteTimes(selectedRoute ?: initialRoute, headsign)
            TASK_PASSES_IN_STOP -> loadStopTimes(page)
        }
    }

    /**
     * When online, offers details or booking in a dialog; offline it goes straight to details,
     * because booking needs the network.
     */
    override fun onStopTimeSelected(stopTime: SimpleStopTime, route: Route?) {
        logEvent("seleziona_stoptime")
        if (NetworkStatusChecker.isConnected(appContext!!)) {
            val builder = AlertDialog.Builder(attachedContext!!)
                .setPositiveButton(R.string.show_trip_details) { _, _ ->
                    showTripDetails(stopTime, route)
                }
                .setNegativeButton(R.string.reserve_stop) { _, _ ->
                    selectedSimpleStopTime = stopTime
                    // The booking route prefers selectedRoute over the row's route, which must
                    // then be non-null. The stop's id must be set or the !! throws.
                    startBooking(stop!!.stopId!!, selectedRoute?.routeId
                        ?: route!!.routeId!!, stopTime.getHeadsign())
                }
                .setNeutralButton(R.string.cancel, null)
                .setCancelable(false)
            // The dialog is shown only while the fragment is added; otherwise the tap is dropped.
            if (isAdded)
                builder.show()
        } else {
            showTripDetails(stopTime, route)
        }
    }

    /**
     * Same flow as onStopTimeSelected, but for full StopTime rows, which carry their own trip, so
     * route and headsign come from that trip instead of the screen's selection.
     */
    override fun onStopTime(stopTime: StopTime) {
        logEvent("seleziona_stoptime")
        if (NetworkStatusChecker.isConnected(appContext!!)) {
            val builder = AlertDialog.Builder(attachedContext!!)
            builder.setPositiveButton(R.string.show_trip_details) { _, _ ->
                showStopTimeDetails(stopTime)
            }
                .setNegativeButton(R.string.reserve_stop) { _, _ ->
                    selectedStopTime = stopTime
                    // The trip's route id and headsign must both be non-null, or the !! throws
                    // when the reserve button is tapped.
                    startBooking(stop!!.stopId!!, stopTime.getTrip()?.route?.routeId!!, stopTime.getTrip()?.headsign!!)
                }
                .setNeutralButton(R.string.cancel, null)
                .setCancelable(false)
            if (isAdded)
                builder.show()
        } else {
            showStopTimeDetails(stopTime)
        }
    }

    /**
     * Each cancel helper passes one stored Future to cancelTask.
     */
    private fun cancelRouteTimesTask() {
        cancelTask(routeTimesTask)
    }

    private fun cancelStopTask() {
        cancelTask(stopTask)
    }

    private fun cancelStopTimesTask() {
        cancelTask(stopTimesTask)
    }

    private fun cancelBookingTask() {
        cancelTask(bookingTask)
    }

    /**
     * Only the paged stop-times request is cancelled here; route, stop and booking requests keep
     * running.
     */
    override fun stopLoading() {
        cancelStopTimesTask()
    }


    override fun isRefreshEnabled(): Boolean
        = true

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun isSwipeable(position: Int): Boolean = false
    override fun isSwipeToDeleteEnabled(): Boolean = false

    /**
     * Shows the today string when day, month and year equal the current date, comparing month with
     * Calendar.MONTH plus one; otherwise it formats them with stringformat_ddmmyyyy. It also sets
     * isToday, which every later request reads.
     */
    private fun updateDateLabel() {
        val c = Calendar.getInstance()
        //data odierna
        if (day == c.get(Calendar.DAY_OF_MONTH) && month == c.get(Calendar.MONTH) + 1 && year == c.get(Calendar.YEAR)) {
            view?.findViewById<AppCompatTextView>(R.id.text_date)?.text = getString(R.string.today)
            isToday = true
        } else {
            view?.findViewById<AppCompatTextView>(R.id.text_date)?.text = getString(R.string.stringformat_ddmmyyyy, day, month, year)
            isToday = false
        }
        // Re-measures the label so its size follows the new text.
        view?.findViewById<AppCompatTextView>(R.id.text_date)?.requestLayout()
    }

    /**
     * With a null stop, the accessibility icon is hidden and the name cleared, while the vehicle
     * icon is left as it was.
     */
    private fun updateStopHeader() {
        if (stop?.accessibility != null) {
            val accessibilityIconRes = stop!!.accessibilityIcon
            if (accessibilityIconRes != null) {
                // The accessibility icon is visible only when the stop has accessibility data and
                // also yields an icon resource for it.
                requireView().findViewById<AppCompatImageView>(R.id.image_accessibility).visibility = View.VISIBLE
                requireView().findViewById<AppCompatImageView>(R.id.image_accessibility).setImageDrawable(ContextCompat.getDrawable(appContext!!, accessibilityIconRes))
            } else {
                requireView().findViewById<AppCompatImageView>(R.id.image_accessibility).visibility = View.GONE
            }
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.image_accessibility).visibility = View.GONE
        }

        stop?.vehicleType?.let {
            requireView().findViewById<AppCompatImageView>(R.id.image_vehicle_type).setImageDrawable(ContextCompat.getDrawable(attachedContext!!, Stop.getVehicleIcon(it)))
        }
        requireView().findViewById<AppCompatTextView>(R.id.text_stop_name).text = stop?.name
        if (stop != null) {
            // Appends the stop's accessibility label to its name so a screen reader announces
            // both.
            requireView().findViewById<AppCompatTextView>(R.id.text_stop_name).contentDescription = "${stop!!.name} ${stop!!.getAccessibilityLabel(appContext!!)}"
        }
    }

    /**
     * Chooses what to load. With no stop, or a stop without incoming routes, the stop is fetched.
     * More than one route shows the route list and reloads times only if the sheet is open with a
     * route picked. One route, or none (getOrNull gives null on an empty list), loads times for
     * that route or for no route. A given initialRoute loads its times directly.
     */
    override fun loadPage(page: Int) {
        if (stop != null) {
            if (initialRoute == null) {
                if (stop?.incomingRoutes == null) {
                    loadStop()
                } else {
                    val routes = stop!!.incomingRoutes!!
                    if (routes.size > 1) {
                        // Tapping a route remembers it and loads its times, which
                        // handleSimpleStopTimesResponse then puts in the bottom sheet.
                        recyclerAdapter = RoutesHeaderAdapter(attachedContext!!, routes, object : RouteClickListener {
                            override fun onRouteClicked(route: Route) {
                                selectedRoute = route
                                loadRouteTimes(selectedRoute, headsign)
                            }
                        })
                        bindAdapter()
                        if (bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED && selectedRoute != null)
                            loadRouteTimes(selectedRoute, headsign)
                        else
                            hideRefreshIndicator()
                    } else {
                        selectedRoute = routes.getOrNull(0)
                        // Carico gli orari e lascio lo Swipe visibile...
                        loadRouteTimes(selectedRoute, headsign)
                    }
                }
            } else {
                // Binds the current adapter, which on the very first load has not been assigned
                // yet, before fetching the initial route's times.
                bindAdapter()
                loadRouteTimes(initialRoute, headsign)
            }
        } else {
            loadStop()
        }
    }


    /**
     * Cancels any earlier route-times request, and does nothing while the stop is unknown. The
     * date goes as a (year, month, day) triple with a 1-based month. The last argument is null for
     * today and 1 for any other day. A null route sends a null route id.
     */
    private fun loadRouteTimes(route: Route?, headsign: String?) {
        cancelRouteTimesTask()
        if (stop != null) {
            // This local year is only that flag; the triple reads the field through this.year.
            val year = if (isToday) null else 1
            val request = StopTimesRequest2(appContext!!, stop!!.stopId!!, route?.routeId, headsign, Triple(this.year, month, day), year)
            routeTimesTask = launchTaskDefault(request, false)
        }
    }

    /**
     * Fetches by the known stop's id, falling back to the id from the arguments; with neither, the
     * !! throws.
     */
    private fun loadStop() {
        cancelStopTask()
        val request = LoadStopTask(stop?.stopId ?: stopId!!, appContext!!)
        stopTask = launchTaskDefault(request, true)
    }

    /**
     * Paged load of full stop times for initialRoute, or an empty route id when there is none.
     * headsign must be non-null, which onCreate guarantees only on the ARGS_STOP path.
     */
    @Deprecated("Use getSimpleStopTimes instead")
    private fun loadStopTimes(page: Int) {
        cancelStopTimesTask()

        val d = if (isToday) null else 1
        val request = StopTimesRequest(appContext!!, stop!!.stopId!!, initialRoute?.routeId ?: "", headsign!!, Triple(year, month, day), d, page)
        stopTimesTask = launchTaskDefault(request, true)
    }

    private fun showDatePicker() {
        val c = Calendar.getInstance()
        // Opens on today's date and forbids earlier days, because minDate is set to the current
        // moment.
        val dialog = DatePickerDialog(attachedContext!!, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
        dialog.datePicker.minDate = c.getTimeInMillis()
        // Clearing the flag on show lets the first onDateSet from this dialog through.
        dialog.setOnShowListener { dateDialogShowing = false }
        // Shown only while attached and started; otherwise the tap does nothing.
        if (isAttachedAndStarted)
            dialog.show()
    }

    /**
     * Guard for onDateSet: false while a picker is open and waiting, true once its first date was
     * handled, so repeated calls from one dialog apply only once.
     */
    private var dateDialogShowing = false

    /**
     * On success, shows a toast built from the booked row: the route name comes from the
     * StopTime's trip, else selectedRoute, else initialRoute, followed by the headsign and arrival
     * time of whichever row was saved. Unauthorised replies log out, server messages open a
     * dialog, and other failures or a null reply toast a connection error.
     */
    private fun handleBookingResponse(taskTag: String, response: Response?, page: Int) {
        if (response?.isSuccess == true) {
            Toast.makeText(attachedContext, getString(R.string.booking_completed_on_bus_next_transit_at,
                "${selectedStopTime?.getTrip()?.route?.longName
                    ?: selectedRoute?.longName ?: initialRoute?.longName} ${selectedStopTime?.getTrip()?.headsign
                    ?: selectedSimpleStopTime?.getHeadsign()}",
                selectedStopTime?.getArrivalTime() ?: selectedSimpleStopTime?.getArrivalTime()),
                Toast.LENGTH_SHORT).show()
        } else if (response != null) {
            if (response.isUnauthorized) {
                logout()
            } else if (response.hasErrorMessage()) {
                if (isAttachedAndStarted)
                    DialogHelper.showAppMessageText(attachedContext!!, response.errorMessage!!)
            } else {
                if (isAttachedAndStarted)
                    Toast.makeText(context, R.string.connection_error, Toast.LENGTH_SHORT).show()
            }
        } else {
            if (isAttachedAndStarted)
                Toast.makeText(context, R.string.connection_error, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Handles route times. It stores the reply's routes on the stop, then shows the times either
     * in the bottom sheet, expanding it, or as the main list. The adapter gets only the chosen
     * route when there is one, otherwise all incoming routes. No times replaces the next-times
     * text, and finally hides the refresh indicator even when a cast or !! throws.
     */
    private fun handleSimpleStopTimesResponse(taskTag: String, response: Response?, page: Int) {
        try {
            if (response?.isSuccess == true) {
                response as SimpleStopTimesResponse
                stop!!.incomingRoutes = response.stop?.incomingRoutes

                // Se la route è stata selezionata, mostro gli stoptime di quella route.
                val selectedRoute = if (selectedRoute != null) {
                    selectedRoute
                } else {
                    initialRoute
                }
                // Any non-null main adapter other than StopTimesAdapter, such as the route list or
                // the empty StopTimeAdapter, keeps its place, and the times go into the sheet.
                if (recyclerAdapter != null && recyclerAdapter !is StopTimesAdapter) {
                    stopTimesAdapter = StopTimesAdapter(response.stopTimes!!, if (selectedRoute != null) arrayListOf(selectedRoute) else response.stop?.incomingRoutes!!, attachedContext!!, this)
                    requireView().findViewById<SmartRecyclerView>(R.id.recycler_route_times).recyclerView.adapter = stopTimesAdapter

                    bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
                } else {

                    // When the main list is empty or already shows route times, the new times
                    // replace it there.
                    recyclerAdapter = StopTimesAdapter(response.stopTimes!!, if (selectedRoute != null) arrayListOf(selectedRoute) else response.stop?.incomingRoutes!!, attachedContext!!, this)
                    bindAdapter()

                }
                if (response.stopTimes!!.isEmpty())
                    showNoNextTimes()
            } else if (response?.isNotFound == true) {
                if (isAdded)
                    Snackbar.make(getSnackbarParent(), R.string.stop_not_active_at_moment, Snackbar.LENGTH_LONG).show()
            } else if (response?.hasErrorMessage() == true) {
                if (isAdded)
                    DialogHelper.showAlert(attachedContext!!, response.errorMessage!!, false)
            } else if (response?.hasMessage() == true) {
                if (isAdded)
                    DialogHelper.showAlert(attachedContext!!, response.message!!, false)
            } else {
                showError(false, taskTag, page)
            }
        } finally {
            hideRefreshIndicator()
        }
    }

    /**
     * Handles a stop load. A stop arriving for the first time becomes the stop and fills the
     * header. Then its incoming routes choose the list: several give a route list, none give an
     * empty StopTimeAdapter, and exactly one is selected and its times are loaded at once.
     */
    private fun handleStopResponse(taskTag: String, response: Response?, page: Int) {
        // Says whether this reply ends the load; when it is false, finally leaves the refresh
        // indicator for the route-times reply to hide.
        var stopAlreadyLoaded = true
        try {
            if (response?.isSuccess == true) {
                response as StopResponse
                if (stop == null) {
                    stop = response.data
                    updateStopHeader()
                }

                // Routes are copied from the reply even when stop already existed, so a stop
                // passed in the arguments gets its routes here.
                stop!!.incomingRoutes = response.data!!.incomingRoutes
                val routes = stop!!.incomingRoutes
                if (routes != null) {
                    when {
                        // Size selects the case: two or more routes give the route list, zero
                        // gives an empty list, and one loads that route's times.
                        routes.size != 1 -> when {
                            routes.size != 0 -> {
                                recyclerAdapter = RoutesHeaderAdapter(attachedContext!!, routes, object : RouteClickListener {
                                    override fun onRouteClicked(route: Route) {
                                        selectedRoute = route
                                        loadRouteTimes(selectedRoute, headsign)
                                    }
                                })
                                bindAdapter()
                            }
                            else -> {
                                // Nessuna route associata alla fermata.
                                recyclerAdapter = StopTimeAdapter(arrayListOf(), attachedContext!!)
                                bindAdapter()
                            }
                        }
                        else -> {
                            // Se c'è una sola route si possono scaricare già gli orari, senza un fragment intermedio.
                            selectedRoute = routes[0]
                            stopAlreadyLoaded = false
                            loadRouteTimes(selectedRoute, headsign)
                            stopAlreadyLoaded = false
                            // Returning inside try still runs finally, where the false flag keeps
                            // the indicator on.
                            return
                        }
                    }

                }
            } else if (response?.isNotFound == true) {
                if (isAdded)
                    Snackbar.make(getSnackbarParent(), R.string.stop_not_active_at_moment, Snackbar.LENGTH_LONG).show()
            } else if (response?.hasErrorMessage() == true) {
                if (isAdded)
                    DialogHelper.showAlert(attachedContext!!, response.errorMessage!!, false)
            } else if (response?.hasMessage() == true) {
                if (isAdded)
                    DialogHelper.showAlert(attachedContext!!, response.message!!, false)
            } else {
                showError(true, taskTag, page)
            }
        } finally {
            // Se avevo già caricato la fermata nascondo questo indicatore, invece si maschera da solo quando arriva la seconda richiesta.
            if (stopAlreadyLoaded) {
                hideRefreshIndicator()
            }
        }
    }

    /**
     * Handles one page of full stop times. Page 1 replaces stopTimeList and rebinds; later pages
     * append and notify, so 20 shown rows plus a page 2 of 20 leave 40. hasMorePages comes from
     * the reply and is pushed into a StopTimeAdapter in finally, even when the reply failed.
     */
    private fun handleStopTimesResponse(taskTag: String, response: Response?, page: Int) {
        try {
            if (response?.isSuccess == true) {
                response as StopTimesResponse
                if (page == 1) {
                    stopTimeList.clear()
                }
                stopTimeList.addAll(response.results!!)

                hasMorePages = response.hasNext

                if (recyclerAdapter == null) {
                    // The adapter wraps stopTimeList itself, so later appends reach it through the
                    // shared list.
                    recyclerAdapter = StopTimeAdapter(stopTimeList, attachedContext!!, this)
                    bindAdapter()
                } else {
                    if (page == 1)
                        bindAdapter()
                    else
                        recyclerAdapter!!.notifyDataSetChanged()
                }

                // Non ci sono orari attualmente disponibili
                if (stopTimeList.isEmpty()) {
                    // For an empty list, a next date from the reply is offered together with the
                    // date button; without one, the button hides.
                    if (response.nextDate.isNullOrEmpty().not()) {
                        showNextTimeOn(response.nextDateDisplay!!)
                    } else {
                        showNoNextTimes()
                    }
                }
            } else if (response?.isUnauthorized == true) {
                // Unlike the route-times handler, an unauthorised reply here logs out.
                logout()
            } else if (response?.isNotFound == true) {
                if (isAdded)
                    Snackbar.make(getSnackbarParent(), R.string.stop_not_active_at_moment, Snackbar.LENGTH_LONG).show()
            } else if (response?.hasErrorMessage() == true) {
                if (isAttachedAndStarted)
                    DialogHelper.showAppMessageText(attachedContext!!, response.errorMessage!!)
            } else {
                showError(true, taskTag, page)
            }

        } finally {
            hideRefreshIndicator()
            val adapter = recyclerAdapter
            if (adapter is StopTimeAdapter) {
                adapter.updateNextPageAvailable(hasMorePages)
            }
        }
    }

    /**
     * Shows the next date that has times and reveals the date button so the user can jump to it.
     */
    private fun showNextTimeOn(nextDate: String) {
        requireView().findViewById<AppCompatTextView>(R.id.text_next_times).text = getString(R.string.next_time_on_date_x, nextDate)
        requireView().findViewById<AppCompatButton>(R.id.btn_select_date).visibility = View.VISIBLE
    }

    /**
     * Hides the date button, since there is no later date to offer.
     */
    private fun showNoNextTimes() {
        requireView().findViewById<AppCompatTextView>(R.id.text_next_times).setText(R.string.no_next_times)
        requireView().findViewById<AppCompatButton>(R.id.btn_select_date).visibility = View.GONE
    }

    /**
     * Uses the picked route, else the initial one, else the row's route, and does nothing when all
     * three are null. serviceDate is unpadded, so month 3 and day 5 end it in -3-5.
     */
    private fun showTripDetails(simpleStopTime: SimpleStopTime, route: Route?) {
        val serviceDate = if (isToday) null else "$year-$month-$day"
        val selectedRoute = this.selectedRoute ?: initialRoute ?: route ?: return
        listener?.onShowTripDetails(simpleStopTime, selectedRoute, stop!!, serviceDate)
    }

    private fun showStopTimeDetails(stopTime: StopTime) {
        // Same serviceDate rule as showTripDetails: null for today, unpadded year-month-day
        // otherwise.
        val serviceDate = if (isToday) null else "$year-$month-$day"
        listener?.onShowStopTimeDetails(stopTime, serviceDate)
    }

    /**
     * Cancels a pending booking before starting a new one; message falls back to a fixed text, and
     * both callers here rely on that default.
     */
    private fun startBooking(stopId: String, routeId: String, headsign: String, message: String = "Messaggio") {
        cancelBookingTask()
        bookingTask = launchTaskDefault(ReserveBookingTask(attachedContext!!, stopId, routeId, headsign, message), false)
    }

    /**
     * The host context must implement StopFragmentListener, so listener is set before any click
     * can reach it; any other context throws at attach time.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is StopFragmentListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnStopFragmentInteractionListener")
        }
    }

    /**
     * The stop header and the date button both open the date picker. Show-all-lines asks the host
     * to list every route of the stop for the chosen day, and does nothing before the stop is
     * known.
     */
    override fun onClick(v: View?) {
        // Selezione della data
        if (v?.id == R.id.layout_stop || v?.id == R.id.btn_select_date) {
            showDatePicker()
        } else
        // Show all lines...
        if (v?.id == R.id.btn_show_all_lines) {
            if (stop != null) {
                val serviceDate = if (isToday) null else "$year-$month-$day"
                listener?.onShowAllLines(stop!!, serviceDate)
            }
        }
    }

    /**
     * Starts at today's date, then reads the arguments: a serialised stop with optional headsign,
     * route and service date, or else just a stop id; with neither it throws. The favourite flag
     * is read from the local store once, here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        val currentDate = Calendar.getInstance()
        day = currentDate.get(Calendar.DAY_OF_MONTH)
        month = currentDate.get(Calendar.MONTH) + 1
        year = currentDate.get(Calendar.YEAR)
        isToday = true

        val args = arguments
        if (args != null && args.containsKey(ARGS_STOP)) {
            this.stop = GsonWrapper.instance.fromJson(args.getString(ARGS_STOP)!!, Stop::class.java)
            // A missing headsign becomes an empty string, and a missing or empty route leaves
            // initialRoute null.
            this.headsign = args.getString(ARGS_HEADSIGN, "")!!
            val routeArg = args.getString(ARGS_ROUTE, "")!!
            if (routeArg.length > 0) {
                initialRoute = JsonUtils.fromJson(routeArg, Route::class.java)
            }

            val serviceDateArg = args.getString(ARGS_SERVICE_DATE, "")!!
            if (serviceDateArg.length > 0) {
                // Splits the service date on dashes into year, month and day. The month is kept as
                // given and later compared with Calendar.MONTH plus one, so it must be 1-based.
                // Fewer than three parts, or parts that are not numbers, throw.
                val parts = serviceDateArg.split("-")
                year = parts[0].toInt()
                month = parts[1].toInt()
                day = parts[2].toInt()
            }

            // boxFor is the ObjectBox Kotlin extension; with no store the favourite flag stays
            // false.
            stopBox = MyApplication.getBoxStore()?.boxFor()
            if (stopBox != null) {
                // The stop counts as a favourite when a stored Stop flagged as one matches its id
                // exactly, case included; the first match's id is kept.
                val query = stopBox!!.query()
                    .equal(Stop_.stopId, stop!!.stopId ?: "", QueryBuilder.StringOrder.CASE_SENSITIVE)
                    .build()
                val existingStops = query.find()
                // la fermata esiste!
                isFavourite = existingStops.any { it.isFavourite }
                // stopDbId stays 0 when no match is flagged as a favourite.
                if (isFavourite) {
                    stopDbId = existingStops[0].id
                }
            }
        } else if (hasAllArguments(ARGS_STOP_ID)) {
            this.stopId = args!!.getString(ARGS_STOP_ID)!!
        } else {
            throw RuntimeException("Non \u00e8stato passato nessun parametro di tipo Stop al fragment!!")
        }
    }

    /**
     * Clears items left by other screens before inflating this screen's menu, so only its own
     * items show.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        inflater.inflate(R.menu.menu_stop, menu)
    }

    /**
     * Makes the root focusable and focused so its key listener receives Back. Releasing Back while
     * the sheet is expanded hides the sheet and consumes the key; otherwise the key passes on.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        view?.isFocusable = true
        view?.isFocusableInTouchMode = true
        view?.requestFocus()

        view?.setOnKeyListener { _, _, event ->
            if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                // bisogna controllare lo stato attuale.
                if (bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
                    return@setOnKeyListener true
                }
            }
            false
        }

        // The sheet's route-times list gets a vertical NpaLinearLayoutManager and its own empty
        // layout, separate from the main list.
        view
            ?.findViewById<SmartRecyclerView>(R.id.recycler_route_times)?.recyclerView
            ?.layoutManager = NpaLinearLayoutManager(attachedContext!!).apply { orientation = LinearLayoutManager.VERTICAL }
        view
            ?.findViewById<SmartRecyclerView>(R.id.recycler_route_times)?.setEmptyView(R.layout.layout_no_stop_times_simple)

        // The sheet starts hidden, can be hidden again and skips the collapsed state; this
        // fragment only ever sets it expanded or hidden.
        bottomSheetBehavior = BottomSheetBehavior.from(view!!.findViewById<LinearLayout>(R.id.layout_bottom_sheet)).apply {
            state = BottomSheetBehavior.STATE_HIDDEN
            isHideable = true
            skipCollapsed = true
            setBottomSheetCallback(bottomSheetCallback)
        }
        return view

    }

    /**
     * Stores the picked date with a 1-based month; the picker reports March as 2, which is stored
     * as 3. Then it refreshes the label and isToday and reloads through onRefresh.
     */
    override fun onDateSet(datePicker: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // Necessario per evitare che la dialog ritorni sui vari onDateSet
        if (dateDialogShowing) {
            return
        }
        // Set before use, so further onDateSet calls from the same dialog return early until a
        // picker is shown again.
        dateDialogShowing = true

        this.year = year
        this.month = month + 1
        day = dayOfMonth
        updateDateLabel()
        onRefresh()
    }

    /**
     * Drops the host reference, so later callbacks reach nothing through listener.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Home hides an expanded sheet and consumes the tap; otherwise it falls through to the
     * superclass. The like item flips isFavourite, enqueues the matching add or remove and redraws
     * the menu.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                if (bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
                    // Intercettato
                    return true
                }
            }
            R.id.mm_like_stop -> {
                // Ignored until the stop is known, for example while it is still loading from a
                // stop id.
                if (stop == null) {
                    return true
                }
                logEvent("aggiungi_preferiti")
                synchronized(isFavourite) {
                    if (isFavourite) {
                        FavouritesIntentService.enqueueRemoveFromFavourites(appContext!!, stop!!.stopId!!)
                        isFavourite = false
                        // The toast appears only when online and on screen; the favourites change
                        // is enqueued either way.
                        if (NetworkStatusChecker.isConnected(appContext!!) && isAttachedAndStarted)
                            Toast.makeText(attachedContext!!, R.string.removed_from_favourites, Toast.LENGTH_SHORT).show()
                    } else {
                        isFavourite = true
                        FavouritesIntentService.enqueueAddToFavourites(appContext!!, stop!!)
                        if (NetworkStatusChecker.isConnected(appContext!!) && isAttachedAndStarted)
                            Toast.makeText(attachedContext!!, R.string.added_to_favourites, Toast.LENGTH_SHORT).show()
                    }
                }
                // Invalidating the menu makes onPrepareOptionsMenu swap the icon to match the new
                // state.
                activity?.invalidateOptionsMenu()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * A favourite gets the filled heart and the remove label; otherwise the outlined heart and the
     * add label.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        val item = menu.findItem(R.id.mm_like_stop)
        if (isFavourite) {
            if (item != null)
                item.icon = ContextCompat.getDrawable(appContext!!, R.drawable.ic_favorite_white_24px)
            MenuItemCompat.setContentDescription(item, getString(R.string.remove_from_favourites_access))
        } else {
            if (item != null)
                item.icon = ContextCompat.getDrawable(appContext!!, R.drawable.ic_favorite_border_white_24px)
            MenuItemCompat.setContentDescription(item, getString(R.string.add_to_favourites_access))
        }
    }

    /**
     * Reattaches the sheet's adapter, sets the action bar to show the title without custom
     * content, and titles the screen with the times string.
     */
    override fun onResume() {
        super.onResume()
        if (stopTimesAdapter != null)
            requireView().findViewById<SmartRecyclerView>(R.id.recycler_route_times).recyclerView.adapter = stopTimesAdapter
        (activity as? AppCompatActivity)?.supportActionBar?.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_CUSTOM)
        (activity as? AppCompatActivity)?.supportActionBar?.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE)
        DialogHelper.setAccessibleTitleRes(activity, R.string.times)
    }

    /**
     * Shows the initial route's message only when it is non-empty and the show-all-lines button
     * only when a route was given. It makes this fragment the click handler for the date button,
     * the show-all button and the stop header.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<AppCompatTextView>(R.id.text_route_message).isSelected = true
        if (initialRoute?.routeMessage != null && initialRoute?.routeMessage.isNullOrEmpty().not()) {
            requireView().findViewById<LinearLayout>(R.id.layout_route_message).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.text_route_message).text = initialRoute?.routeMessage
        } else {
            requireView().findViewById<LinearLayout>(R.id.layout_route_message).visibility = View.GONE
        }
        requireView().findViewById<AppCompatTextView>(R.id.text_date).setCompoundDrawablesWithIntrinsicBounds(
            null, null, ContextCompat.getDrawable(appContext!!, R.drawable.ic_keyboard_arrow_down_white_24px), null)

        // Button "Mostra tutte le linee"
        if (initialRoute != null)
            requireView().findViewById<AppCompatButton>(R.id.btn_show_all_lines).visibility = View.VISIBLE
        else
            requireView().findViewById<AppCompatButton>(R.id.btn_show_all_lines).visibility = View.GONE

        // Button "Seleziona data"
        requireView().findViewById<AppCompatButton>(R.id.btn_select_date).setOnClickListener(this)
        requireView().findViewById<AppCompatButton>(R.id.btn_show_all_lines).setOnClickListener(this)
        // Header and date label are filled from the state set in onCreate, before any load has
        // run.
        updateStopHeader()
        updateDateLabel()
        requireView().findViewById<ConstraintLayout>(R.id.layout_stop).setOnClickListener(this)
    }

    /**
     * Returns whichever adapter the response handlers last assigned.
     */
    override fun getAdapter(): RecyclerView.Adapter<*>? = recyclerAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_stop
    }

    override fun getSwipeRefreshLayout(): SwipeRefreshLayout? {
        return view?.findViewById(R.id.swipe_refresh)
    }

    /**
     * The main list is recycler_stop_times; the sheet's recycler_route_times is managed by this
     * fragment itself.
     */
    override fun getSmartRecyclerView(): SmartRecyclerView? {
        return view?.findViewById(R.id.recycler_stop_times)
    }

    override fun getSnackbarParent(): CoordinatorLayout {
        return requireView().findViewById(R.id.coordinator)
    }

    override fun getEmptyLayoutId(): Int {
        return R.layout.layout_no_stop_times
    }

    /**
     * The screen name depends only on whether an initial route was given.
     */
    override fun getScreenName(): String {
        return if (initialRoute != null)
            "lista orari fermata"
        else
            "lista orari fermata tutte le linee"
    }

    /**
     * Always reports data as loaded, whatever has arrived so far.
     */
    override fun isDataLoaded(): Boolean = true

    override fun shouldShowDivider(): Boolean = false

    fun requiresNetwork(): Boolean? = false

}
