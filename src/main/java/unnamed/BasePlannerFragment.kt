/*
 * Base fragment for a journey-planner screen. It holds a departure, a destination and a chosen
 * time, and sends a route request once all three are set. Places arrive from an autocomplete
 * activity through onActivityResult, which geocodes by place id when the result has no position. A
 * place can also come from location updates when a subclass allows "my position" as the default
 * departure. Every place change refreshes the two text fields, the search button and the attached
 * PlannerListener. The time picker feeds applyTime, which stores selectedTimeMillis. startSearch
 * turns that into a Calendar and launches a PathRequest, and its "yPp" response fills the result
 * list in handleRouteResponse.
 */
package unnamed

import android.app.Activity
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TimePicker
import android.widget.Toast
import androidx.core.content.ContextCompat
import io.objectbox.Box

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker
import com.google.android.material.bottomsheet.BottomSheetBehavior

import it.fenvivo.generic.MyApplication
import it.fenvivo.generic.activities.PlacesAutocompleteActivity
import it.fenvivo.generic.model.planner.SearchResult
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.infomobile.PathResponse
import it.fenvivo.generic.utils.GsonWrapper
import it.fenvivo.generic.views.NpaLinearLayoutManager
import it.fenvivo.generic.views.SmartRecyclerView

import biz.zetesis.busfinderdroid.R

import java.util.Calendar
import java.util.concurrent.Future

/**
 * Acts as its own click, time-set and itinerary-click listener. Subclasses supply loadPlannerState
 * and the three capability hooks declared near the end.
 */
abstract class BasePlannerFragment : BaseLocationFragment(), View.OnClickListener, TimePickerDialog.OnTimeSetListener, SuggestedPathAdapter.OnItineraryClickListener {
    /**
     * Created in onCreate and updated by applyTime with the last accepted date and time. Every
     * picker dialog receives it as its "SUBLIME_OPTIONS" argument, so reopening the picker shows
     * the previous choice. Reading it before onCreate throws, because it is lateinit.
     */
    lateinit var pickerOptions: SublimeOptions
    /**
     * A null value means no time has been chosen yet. That keeps the search button disabled and
     * makes startSearch show no_time_provided. Otherwise it holds epoch millis, or the marker
     * value that startSearch treats specially.
     */
    var selectedTimeMillis: Long? = null
        set(selectedTimeMillis) {
            field = selectedTimeMillis
        }
    /**
     * The Calendar built by the most recent startSearch call, or null when that call found no
     * time.
     */
    var selectedCalendar: Calendar? = null
        private set
    /**
     * Handle of the running route request. cancelRoute cancels it before each new search and when
     * cancelTasks is called.
     */
    var routeTask: Future<*>? = null
    /**
     * Chooses which field the next autocomplete result fills. openPlacesSearch writes it and
     * assignSearchResult reads it. Any value other than MODE_SET_DEPARTURE fills the destination.
     */
    var searchMode = MODE_SET_DESTINATION
    private var listener: PlannerListener? = null
    /**
     * Turns the picker's result into day, 1-based month and year, using today when no date is
     * given, and passes them to applyTime. Month gets +1 because Calendar.MONTH is 0-based, and
     * applyTime subtracts 1 again.
     */
    private val timeListener: PickerDialogFragment.Callback = object : PickerDialogFragment.Callback {
        override fun onDateTimeSet(selectedDate: SelectedDate?, hourOfDay: Int, minute: Int, recurrenceOption: SublimeRecurrencePicker.RecurrenceOption?, recurrenceRule: String?) {
            var day: Int; var month: Int; var year: Int
            if (selectedDate != null) {
                day = selectedDate.firstDate[Calendar.DAY_OF_MONTH]
                month = selectedDate.firstDate[Calendar.MONTH] + 1
                year = selectedDate.firstDate[Calendar.YEAR]
            } else {
                val c = Calendar.getInstance()
                day = c[Calendar.DAY_OF_MONTH]
                month = c[Calendar.MONTH] + 1
                year = c[Calendar.YEAR]
            }
            var minutes = minute
            // A minute value of 60 is folded to 0 without changing the hour, so 10:60 becomes
            // 10:00.
            if (minutes == 60)
                minutes = 0
            logEvent("scegli_orario_pianifica")
            applyTime(hourOfDay, minutes, year, month, day)
        }

        override fun onCancelled() {}
    }
    var resultsView: SmartRecyclerView? = null
    var adapter: SuggestedPathAdapter? = null
    var searchResultBox: Box<SearchResult>? = null

    /**
     * Set once by onLocationChanged on the first fix with accuracy under 20 metres and never
     * cleared here. Volatile makes a write visible to reads on other threads.
     */
    @Volatile
    var locationFixed = false
    /**
     * Lets onStart run its initial text refresh and loadPlannerState only on the first start of
     * this instance.
     */
    var firstStart = true
    /**
     * Set from outside through setPendingSearch. onResume consumes it by clearing it and calling
     * startSearch once.
     */
    private var pendingSearch = false
    /**
     * Both places start unset. swapLocations stores copies, while the setters and
     * assignSearchResult keep the instance they are given.
     */
    private var departure: SearchResult = SearchResult.createUnset()
    private var destination: SearchResult = SearchResult.createUnset()
    /**
     * Behaviour of the results bottom sheet, assigned in onViewCreated and null before that. While
     * the sheet is expanded, the back key, the home item and taps on the time label, fields or
     * swap button only hide it.
     */
    protected var sheetBehavior: BottomSheetBehavior<View>? = null
    /**
     * The host activity when it implements AppInteractionListener, otherwise null. In that case
     * lastLocation is null and hasLocationPermission returns false.
     */
    protected val interactionListener: AppInteractionListener?
        get() = activity as? AppInteractionListener
    protected val lastLocation: Location?
        get() = interactionListener?.currentLocation
    /**
     * False when there is no host listener. It gates every use of a "my position" place.
     */
    protected val isHostReady: Boolean
        get() = getHostListener()?.isHostReady() == true

    protected fun notifyHostRefresh() {
        getHostListener()?.notifyHostRefresh()
    }

    protected fun hasLocationPermission(): Boolean = interactionListener?.hasLocationPermission() == true

    /**
     * Only the route request's tag is routed to handleRouteResponse. Other tags reach only the
     * superclass.
     */
    override fun onTaskFinished(taskTag: String, response: Response?, page: Int) {
        super.onTaskFinished(taskTag, response, page)
        if (taskTag == "yPp") {
            handleRouteResponse(taskTag, response)
        }
    }

    open fun onTaskFailed(taskTag: String) {
        if (taskTag == "yPp") {
            // A failed route request hides the loading indicator.
            hideLoading()
        }
    }

    /**
     * The new departure is computed before the destination is overwritten, so the original
     * destination survives the swap. Set entries are copied through the SearchResult copy
     * constructor and unset ones are recreated. The search button state holds, because a swap
     * cannot change whether both places are set.
     */
    fun swapLocations() {
        val newDep = if (destination.isSet) SearchResult(destination) else SearchResult.createUnset()
        destination = if (departure.isSet) SearchResult(departure) else SearchResult.createUnset()
        departure = newDep
        updateDepartureText()
        updateDestinationText()
        notifyListener()
    }

    /**
     * The view is null after onDestroyView, and then nothing happens.
     */
    fun updateSearchButton() {
        val searchButton = view?.findViewById<AppCompatButton>(ViewIds.searchButton)
        searchButton?.isEnabled = destination.isSet && departure.isSet && selectedTimeMillis != null
    }

    /**
     * Called with no arguments, it only refreshes the label. With hour and minute it builds a
     * Calendar for today at that time. With year, month and day as well, it moves that Calendar to
     * the given date, taking month as 1-based.
     */
    fun applyTime(hour: Int? = null, min: Int? = null, year: Int? = null,
                  month: Int? = null, day: Int? = null) {
        // Both Calendars drop seconds and milliseconds. A time in the current minute therefore
        // counts as not past. At 14:30:45, picking 14:30 is accepted and picking 14:29 is
        // rejected.
        val today = Calendar.getInstance()
        today[Calendar.SECOND] = 0
        today[Calendar.MILLISECOND] = 0
        val cal = Calendar.getInstance()
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0
        // stays true unless a day other than the current one was picked
        var datePicked = true
        if (hour != null && min != null) {
            cal[Calendar.HOUR_OF_DAY] = hour
            cal[Calendar.MINUTE] = min
        }
        if (year != null && month != null && day != null) {
            // datePicked is true when the given date equals today's. The Calendar then keeps
            // today's fields and the label shows only hours and minutes. Any other day switches
            // the label to day, month and time.
            datePicked = year == cal[Calendar.YEAR] && month - 1 == cal[Calendar.MONTH] && day == cal[Calendar.DAY_OF_MONTH]
            if (!datePicked) {
                cal[Calendar.YEAR] = year
                cal[Calendar.MONTH] = month - 1
                cal[Calendar.DAY_OF_MONTH] = day
            }
        }
        if (hour != null && min != null) {
            // A past moment shows a toast and returns before anything is stored, including the
            // search-button refresh at the end.
            if (today.after(cal)) {
                Toast.makeText(attachedContext!!, R.string.cant_select_date_past, Toast.LENGTH_SHORT).show()
                return
            }
            // The accepted time is stored and mirrored into pickerOptions, so the next picker
            // dialog opens on it.
            selectedTimeMillis = cal.timeInMillis
            pickerOptions.setTimeParams(hour, min, true)
            pickerOptions.setDateParams(cal)
            if (datePicked) {
                val dateTimeLabel = requireView().findViewById<AppCompatTextView>(ViewIds.timeLabel)
                dateTimeLabel.text = getString(R.string.timeformat_hhmm, hour, min)
            } else {
                val dateTimeLabel = requireView().findViewById<AppCompatTextView>(ViewIds.timeLabel)
                dateTimeLabel.text = getString(R.string.datetimeformat_ddmm_hhmm, day, month, hour, min)
            }
        } else if (selectedTimeMillis == null) {
            val dateTimeLabel = requireView().findViewById<AppCompatTextView>(ViewIds.timeLabel)
            dateTimeLabel.text = getString(R.string.select_time)
        } else {
            val dateTimeLabel = requireView().findViewById<AppCompatTextView>(ViewIds.timeLabel)
            dateTimeLabel.setText(R.string.now)
        }
        updateSearchButton()
    }

    /**
     * The target field follows searchMode, which is set by the last openPlacesSearch call.
     */
    fun assignSearchResult(sr: SearchResult) {
        if (searchMode == MODE_SET_DEPARTURE) {
            departure = sr
            updateDepartureText()
        } else {
            destination = sr
            updateDestinationText()
        }
        notifyListener()
        updateSearchButton()
    }

    fun updateDepartureText() {
        val sb = StringBuilder()
        // When accessibility is on, the text starts with the field's label and a space.
        if (ViewUtils.isAccessibilityEnabled(appContext!!)) {
            sb.append(getString(R.string.departure)).append(" ")
        }
        // A "my position" entry shows the your_position string instead of its display text.
        if (departure.isMyPosition) {
            sb.append(getString(R.string.your_position))
        } else {
            sb.append(departure.getDisplayText())
        }
        val departureEditText = view?.findViewById<AppCompatEditText>(ViewIds.departureField)
        departureEditText?.setText(sb.toString())
    }

    fun updateDestinationText() {
        val sb = StringBuilder()
        if (ViewUtils.isAccessibilityEnabled(appContext!!)) {
            sb.append(getString(R.string.destination)).append(" ")
        }
        if (destination.isMyPosition) {
            sb.append(getString(R.string.your_position))
        } else {
            sb.append(destination.getDisplayText())
        }
        val destinationEditText = view?.findViewById<AppCompatEditText>(ViewIds.destinationField)
        destinationEditText?.setText(sb.toString())
    }

    /**
     * Fetches the ObjectBox box for SearchResult on first access and caches it in searchResultBox.
     * If the store is null it stays null, and the next access tries again.
     */
    val resultBox: Box<SearchResult>?
        get() {
            if (searchResultBox == null) {
                val boxStore = MyApplication.getBoxStore()
                searchResultBox = boxStore?.boxFor(SearchResult::class.java)
            }
            return searchResultBox
        }

    fun getDeparture(): SearchResult = departure

    fun getDestination(): SearchResult = destination

    /**
     * Reacts only to an OK result for request code 121, whose "result" extra holds a SearchResult
     * as JSON.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 121 && resultCode == Activity.RESULT_OK) {
            val response = data?.getStringExtra("result")
            // The !! throws when the extra is missing or parses to null.
            val back = GsonWrapper.getInstance().fromJson(response, SearchResult::class.java)!!
            // A place without a position and not "my position", but with a placeId, is geocoded
            // asynchronously. The callback fills position and viewport, saves the entry in the box
            // and then assigns it. The early return keeps the unresolved entry from being assigned
            // now. Without a placeId it falls through and is assigned with no position, and
            // startSearch later stops on it with waiting_position.
            if (!back.isMyPosition && back.getPosition() == null) {
                if (!back.placeId.isNullOrEmpty()) {
                    val task = GeocodeRequest(back.placeId!!)
                    placesClient.geocode(task) { x ->
                        val myResp = x.result
                        back.setPosition(myResp.position)
                        back.setViewport(myResp.viewport)
                        val box = resultBox
                        box?.let { it.put(back) }
                        assignSearchResult(back)
                    }
                    return
                }
            }
            // A "my position" pick while the host is not ready asks the host to refresh and is not
            // assigned.
            if (back.isMyPosition && !isHostReady) {
                notifyHostRefresh()
            } else {
                assignSearchResult(back)
            }
        }
    }

    /**
     * Attaching to a context that does not implement PlannerListener throws a RuntimeException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is PlannerListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnPlannerFragmentInteractionListener")
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            ViewIds.searchTicketButton ->
                listener?.onSearch(departure, destination, null)
            ViewIds.optionsButton ->
                listener?.onOptionsRequested()
            ViewIds.searchButton -> {
                // Checks run in order: departure set, destination set, then, for any "my position"
                // entry, permission, host readiness and a known last location. Each failure stops
                // with a request or a toast. Toasts appear only while the fragment is attached and
                // started.
                if (!departure.isSet) {
                    if (isAttachedAndStarted) {
                        Toast.makeText(attachedContext!!, R.string.no_departure_provided, Toast.LENGTH_SHORT).show()
                    }
                    return
                }
                if (!destination.isSet) {
                    if (isAttachedAndStarted) {
                        Toast.makeText(attachedContext!!, R.string.no_destination_provided, Toast.LENGTH_SHORT).show()
                    }
                    return
                }
                val depOrDestLoc = departure.isMyPosition || destination.isMyPosition
                if (depOrDestLoc) {
                    if (!hasLocationPermission()) {
                        interactionListener?.requestLocationPermission()
                        return
                    }
                    if (!isHostReady) {
                        interactionListener?.checkLocationSettingsAndStartUpdates(true)
                        return
                    }
                    if (lastLocation == null) {
                        if (isAttachedAndStarted) {
                            Toast.makeText(attachedContext!!, R.string.waiting_position, Toast.LENGTH_SHORT).show()
                        }
                        return
                    }
                }
                logEvent("cerca_itinerari")
                startSearch()
            }
            ViewIds.timeLabel -> {
                if (sheetBehavior != null && sheetBehavior!!.state == BottomSheetBehavior.STATE_EXPANDED) {
                    sheetBehavior!!.state = BottomSheetBehavior.STATE_HIDDEN
                } else {
                    showTimePicker()
                }
            }
            ViewIds.destinationField -> {
                if (sheetBehavior != null && sheetBehavior!!.state == BottomSheetBehavior.STATE_EXPANDED) {
                    sheetBehavior!!.state = BottomSheetBehavior.STATE_HIDDEN
                } else {
                    if (canEditPlaces())
                        openPlacesSearch(MODE_SET_DESTINATION)
                }
            }
            ViewIds.departureField -> {
                if (sheetBehavior != null && sheetBehavior!!.state == BottomSheetBehavior.STATE_EXPANDED) {
                    sheetBehavior!!.state = BottomSheetBehavior.STATE_HIDDEN
                } else {
                    if (canEditPlaces())
                        openPlacesSearch(MODE_SET_DEPARTURE)
                }
            }
            ViewIds.swapButton -> {
                if (sheetBehavior != null && sheetBehavior!!.state == BottomSheetBehavior.STATE_EXPANDED) {
                    sheetBehavior!!.state = BottomSheetBehavior.STATE_HIDDEN
                } else {
                    if (!canEditPlaces())
                        return
                    logEvent("inverti_coordinate")
                    val btnSwap = requireView().findViewById<AppCompatImageButton>(ViewIds.swapButton)
                    // At 0° the icon animates to 180°, otherwise back to 0°, so each swap flips it
                    // over 200 ms.
                    val isRotated = btnSwap.rotation == 0f
                    if (isRotated) {
                        btnSwap.animate().rotation(180f).setDuration(200).start()
                    } else {
                        btnSwap.animate().rotation(0f).setDuration(200).start()
                    }
                    swapLocations()
                }
            }
        }
    }

    /**
     * Sets the picker up for a single date, showing the time picker first with both time and date
     * pickers enabled. It starts at the current moment. The selectable range runs from now to the
     * same moment in a far-future year.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setHasOptionsMenu(true)
        val cal = Calendar.getInstance()
        pickerOptions = SublimeOptions()
        pickerOptions.setToggleRangeWithoutLongPress(false)
        pickerOptions.setAnimateLayoutChanges(true)
        pickerOptions.setCanPickDateRange(false)
        pickerOptions.setDateParams(cal)
        pickerOptions.setPickerToShow(SublimeOptions.Picker.TIME_PICKER)
        pickerOptions.setDisplayOptions(SublimeOptions.ACTIVATE_TIME_PICKER or SublimeOptions.ACTIVATE_DATE_PICKER)
        pickerOptions.setTimeParams(cal[Calendar.HOUR_OF_DAY], cal[Calendar.MINUTE], true)
        val fromDate = cal.timeInMillis
        cal[Calendar.YEAR] = 2099
        val toDate = cal.timeInMillis
        pickerOptions.setDateRange(fromDate, toDate)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView: View = inflater.inflate(R.layout.fragment_planner, container, false)
        // A view receives key events only while focused, so the root is made focusable and takes
        // focus.
        rootView.isFocusable = true
        rootView.isFocusableInTouchMode = true
        rootView.requestFocus()
        // On back-key release while the sheet is expanded, the sheet is hidden and the event is
        // consumed. Returning false lets normal back handling run in every other case.
        rootView.setOnKeyListener(android.view.View.OnKeyListener { v, keyCode, event ->
            if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                if (sheetBehavior != null) {
                    if (sheetBehavior!!.state == BottomSheetBehavior.STATE_EXPANDED) {
                        sheetBehavior!!.state = BottomSheetBehavior.STATE_HIDDEN
                        return@OnKeyListener true
                    }
                }
            }
            false
        })
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clearViews is an empty hook here, for subclasses that hold view references.
        clearViews()
    }

    override fun onDetach() {
        super.onDetach()
        // With the listener cleared, notifyListener and the ticket and options buttons do nothing
        // until the next attach.
        listener = null
    }

    /**
     * The first fix under 20 metres notifies the listener once. When the subclass allows it and no
     * departure is set, "my position" becomes the departure through setDeparture, which may ask
     * the host to refresh instead.
     */
    override fun onLocationChanged(location: Location) {
        if (!locationFixed && location.hasAccuracy() && location.accuracy < 20f) {
            locationFixed = true
            notifyListener()
        }
        if (shouldUseCurrentLocation()) {
            if (!departure.isSet)
                setDeparture(SearchResult.createMyPosition())
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The home item only hides an expanded sheet. Otherwise it goes to the default
            // handling.
            if (sheetBehavior != null && sheetBehavior!!.state == BottomSheetBehavior.STATE_EXPANDED) {
                sheetBehavior!!.state = BottomSheetBehavior.STATE_HIDDEN
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        activity?.setTitle(R.string.plan)
        DialogHelper.setAccessibleTitleRes(activity, R.string.plan)
        if (adapter != null) {
            // Reattaches the last results adapter to the current results view, which may be a new
            // one after the view was recreated.
            resultsView?.recyclerView?.setAdapter(adapter)
        }
        if (pendingSearch) {
            pendingSearch = false
            startSearch()
        }
    }

    override fun onStart() {
        super.onStart()
        if (firstStart) {
            firstStart = false
            updateDepartureText()
            updateDestinationText()
            notifyListener()
            // loadPlannerState runs after the texts and listener are refreshed, so it starts from
            // an up-to-date UI.
            loadPlannerState()
        }
        val optionsButton = requireView().findViewById<AppCompatButton>(ViewIds.optionsButton)
        if (AppSession.getInstance().isPlannerOptionsShown) {
            optionsButton.visibility = View.VISIBLE
            optionsButton.isEnabled = true
        } else {
            // INVISIBLE hides the options button but keeps its space in the layout, unlike GONE.
            optionsButton.visibility = View.INVISIBLE
            optionsButton.isEnabled = false
        }
    }

    abstract fun loadPlannerState()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // resultsList always gets its own vertical layout manager. With accessibility on, results
        // instead go to a new white SmartRecyclerView added to resultsContainer.
        val layoutManager = NpaLinearLayoutManager(attachedContext!!)
        layoutManager.orientation = RecyclerView.VERTICAL
        val recyclerView = requireView().findViewById<SmartRecyclerView>(ViewIds.resultsList)
        recyclerView?.recyclerView?.setLayoutManager(layoutManager)
        if (ViewUtils.isAccessibilityEnabled(appContext!!)) {
            val panel = SmartRecyclerView(attachedContext!!)
            panel.setBackgroundColor(Color.WHITE)
            val panelLayoutManager = NpaLinearLayoutManager(attachedContext!!)
            panelLayoutManager.orientation = RecyclerView.VERTICAL
            panel.recyclerView.setLayoutManager(panelLayoutManager)
            val panelFrame = requireView().findViewById<FrameLayout>(ViewIds.resultsContainer)
            panelFrame.addView(panel)
            resultsView = panel
        } else {
            resultsView = view.findViewById(ViewIds.resultsList)
        }
        resultsView?.setEmptyView(R.layout.layout_no_planner_results)
        val panel = requireView().findViewById<ConstraintLayout>(ViewIds.bottomSheet)
        sheetBehavior = BottomSheetBehavior.from(panel)
        // The sheet starts hidden. With skipCollapsed it moves only between expanded and hidden.
        sheetBehavior!!.state = BottomSheetBehavior.STATE_HIDDEN
        sheetBehavior!!.isHideable = true
        sheetBehavior!!.skipCollapsed = true
        val dateTimeLabel = requireView().findViewById<AppCompatTextView>(ViewIds.timeLabel)
        dateTimeLabel.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(appContext!!, R.drawable.ic_time_white_18px),
                null,
                ContextCompat.getDrawable(appContext!!, R.drawable.ic_keyboard_arrow_down_white_24px),
                null)
        val optionsButton = requireView().findViewById<AppCompatButton>(ViewIds.optionsButton)
        optionsButton.setOnClickListener(this)
        val searchButton = requireView().findViewById<AppCompatButton>(ViewIds.searchButton)
        searchButton.setOnClickListener(this)
        val tvTime = requireView().findViewById<AppCompatTextView>(ViewIds.timeLabel)
        tvTime.setOnClickListener(this)
        val etDestination = requireView().findViewById<AppCompatEditText>(ViewIds.destinationField)
        etDestination.setOnClickListener(this)
        val etDeparture = requireView().findViewById<AppCompatEditText>(ViewIds.departureField)
        etDeparture.setOnClickListener(this)
        val btnSwap = requireView().findViewById<AppCompatImageButton>(ViewIds.swapButton)
        btnSwap.setOnClickListener(this)
        val btnSearchTicket = requireView().findViewById<AppCompatButton>(ViewIds.searchTicketButton)
        btnSearchTicket.setOnClickListener(this)
        // The call without arguments sets the label from whatever time is already stored.
        applyTime()
        if (canSelectRoute()) {
            requireView().findViewById<View>(ViewIds.routeSelectionPanel).visibility = View.VISIBLE
            requireView().findViewById<View>(ViewIds.noRouteSelectionPanel).visibility = View.GONE
        } else {
            requireView().findViewById<View>(ViewIds.routeSelectionPanel).visibility = View.GONE
            requireView().findViewById<View>(ViewIds.noRouteSelectionPanel).visibility = View.VISIBLE
        }
        if (canEditPlaces()) {
            requireView().findViewById<AppCompatEditText>(ViewIds.departureField).alpha = 1f
            requireView().findViewById<AppCompatEditText>(ViewIds.destinationField).alpha = 1f
            requireView().findViewById<AppCompatImageButton>(ViewIds.swapButton).alpha = 1f
        } else {
            // Dimmed fields still receive clicks, but onClick ignores them because canEditPlaces
            // is false.
            requireView().findViewById<AppCompatEditText>(ViewIds.departureField).alpha = 0.3f
            requireView().findViewById<AppCompatEditText>(ViewIds.destinationField).alpha = 0.3f
            requireView().findViewById<AppCompatImageButton>(ViewIds.swapButton).alpha = 0.3f
        }
        if (AppSession.getInstance().isTripBasedTickets) {
            requireView().findViewById<AppCompatButton>(ViewIds.searchTicketButton).visibility = View.VISIBLE
        } else {
            requireView().findViewById<AppCompatButton>(ViewIds.searchTicketButton).visibility = View.GONE
        }
        // These three views are marked not important for accessibility, so screen readers skip
        // them.
        androidx.core.view.ViewCompat.setImportantForAccessibility(requireView().findViewById<AppCompatTextView>(ViewIds.silentLabel), View.IMPORTANT_FOR_ACCESSIBILITY_NO)
        androidx.core.view.ViewCompat.setImportantForAccessibility(requireView().findViewById<AppCompatTextView>(ViewIds.silentCaption), View.IMPORTANT_FOR_ACCESSIBILITY_NO)
        androidx.core.view.ViewCompat.setImportantForAccessibility(requireView().findViewById<AppCompatImageView>(ViewIds.silentIcon), View.IMPORTANT_FOR_ACCESSIBILITY_NO)
    }

    /**
     * Any running route request is cancelled first. A stored time other than the marker is turned
     * into a Calendar at those millis.
     */
    fun startSearch() {
        cancelRoute()
        val time = selectedTimeMillis
        val cal: Calendar?
        // -123 stands for "leave now"
        cal = if (time == null)
            null
        else if (time == -123L)
            Calendar.getInstance()
        else {
            val ntime = Calendar.getInstance()
            ntime.timeInMillis = time
            ntime
        }
        selectedCalendar = cal
        if (cal != null) {
            // "My position" entries have no fixed coordinates; the latest fix is copied in just
            // before each search. If no fix exists the earlier position stays, and a null position
            // stops the search with a waiting notice.
            if (departure.isMyPosition) {
                val location = lastLocation
                if (location != null)
                    departure.setPosition(location.toLatLng())
            }
            if (destination.isMyPosition) {
                val location = lastLocation
                if (location != null)
                    destination.setPosition(location.toLatLng())
            }
            val depPos = departure.getPosition()
            val destPos = destination.getPosition()
            if (depPos == null || destPos == null) {
                if (isAttachedAndStarted) {
                    Toast.makeText(attachedContext!!, R.string.waiting_position, Toast.LENGTH_SHORT).show()
                }
                return
            }
            // The request uses the resolved coordinates of both places and the chosen Calendar.
            val req = PathRequest(appContext!!, depPos, destPos, cal)
            routeTask = launchTaskDefault(req, false)
        } else {
            // No time chosen: a toast is shown only while attached and started, and nothing is
            // launched.
            if (isAttachedAndStarted) {
                Toast.makeText(attachedContext!!, R.string.no_time_provided, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * A success fills the list with the itineraries, or with an empty list when there are none. It
     * then announces the count when accessibility is on, and otherwise expands the sheet.
     * Unauthorized logs out, and an error message shows a dialog. A null response or any other
     * failure goes to showError. The finally block hides loading on every path, including early
     * returns and exceptions.
     */
    fun handleRouteResponse(taskTag: String, response: Response?) {
        try {
            if (response != null) {
                if (response.isSuccess) {
                    // The cast throws if a successful response is not a PathResponse. The finally
                    // block still hides loading.
                    response as PathResponse
                    val pl = response.plan
                    val l = pl?.itineraries
                    if (l == null || l.isEmpty()) {
                        adapter = SuggestedPathAdapter(attachedContext!!, ArrayList(), this)
                    } else {
                        adapter = SuggestedPathAdapter(attachedContext!!, l, this)
                    }
                    resultsView?.recyclerView?.setAdapter(adapter)
                    if (ViewUtils.isAccessibilityEnabled(appContext!!)) {
                        // Three itineraries give the plural string with 3, and a null list gives
                        // 0.
                        val msg = l?.size ?: 0
                        val announcement = resources.getQuantityString(R.plurals.n_itineraries_found, msg, msg)
                        if (isAttachedAndStarted) {
                            Toast.makeText(attachedContext!!, announcement, Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        sheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
                    }
                    return
                }
                if (response.isUnauthorized) {
                    logout()
                    return
                }
                if (response.hasErrorMessage()) {
                    if (isAttachedAndStarted)
                        DialogHelper.showAppMessageText(attachedContext!!, response.errorMessage!!)
                    return
                }
            }
            showError(false, taskTag)
        } finally {
            hideLoading()
        }
    }

    /**
     * Focus starts in the search box unless the field being edited currently holds "my position".
     * Passing this fragment returns the result to its onActivityResult.
     */
    fun openPlacesSearch(mode: Int) {
        searchMode = mode
        val focusStart: Boolean
        if (mode == MODE_SET_DEPARTURE) {
            focusStart = !departure.isMyPosition
        } else {
            focusStart = !destination.isMyPosition
        }
        PlacesAutocompleteActivity.startForResult(attachedContext!!, this, true, focusStart)
    }

    /**
     * A new dialog is built each time from the current options. When the fragment is not attached
     * and started, nothing is shown.
     */
    fun showTimePicker() {
        val pickerDialog = PickerDialogFragment()
        pickerDialog.setCallback(timeListener)
        val args = Bundle()
        args.putParcelable("SUBLIME_OPTIONS", pickerOptions)
        pickerDialog.arguments = args
        if (isAttachedAndStarted) {
            pickerDialog.show(childFragmentManager, "BasePlannerFragment")
        }
    }

    /**
     * Uses the same "my position" gate as onActivityResult: when the host is not ready, it asks
     * for a refresh and keeps the old departure.
     */
    fun setDeparture(sr: SearchResult) {
        if (sr.isMyPosition && !isHostReady) {
            notifyHostRefresh()
        } else {
            departure = sr
            updateDepartureText()
            updateSearchButton()
            notifyListener()
        }
    }

    fun setDestination(sr: SearchResult) {
        if (sr.isMyPosition && !isHostReady) {
            notifyHostRefresh()
        } else {
            destination = sr
            updateDestinationText()
            updateSearchButton()
            notifyListener()
        }
    }

    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        // Only hour and minute arrive here, so applyTime keeps today's date.
        applyTime(hourOfDay, minute)
    }

    /**
     * Unlike applyTime, this skips the past check and leaves the label and search button
     * unchanged.
     */
    fun setTimeMillis(time: Long?) {
        selectedTimeMillis = time
    }

    fun setPendingSearch(v: Boolean) {
        this.pendingSearch = v
    }

    override fun getScreenName(): String {
        return "pianifica"
    }

    open fun onTaskProgress(taskTag: String, page: Int) {}

    /**
     * Cancels only the route request.
     */
    override fun cancelTasks() {
        cancelRoute()
    }

    override fun getSnackbarParent(): CoordinatorLayout {
        return requireView().findViewById(ViewIds.coordinator)
    }

    open fun clearViews() {}

    override fun getFlag(): Boolean? {
        return true
    }

    /**
     * canEditPlaces gates field taps, swaps and field opacity. canSelectRoute picks which panel
     * shows. shouldUseCurrentLocation enables the default departure in onLocationChanged.
     */
    abstract fun canEditPlaces(): Boolean
    abstract fun canSelectRoute(): Boolean
    abstract fun shouldUseCurrentLocation(): Boolean


    /**
     * onSearch is called by the ticket button with a null issuer id. onPlacesChanged follows each
     * place change, swap and first accurate fix, and onOptionsRequested comes from the options
     * button.
     */
    interface PlannerListener {
        fun onSearch(departure: SearchResult, destination: SearchResult, issuerId: String?)
        fun onPlacesChanged(departure: SearchResult?, destination: SearchResult?)
        fun onOptionsRequested()
    }

    fun notifyListener() {
        // Sends the current pair even when either place is unset.
        listener?.onPlacesChanged(departure, destination)
    }

    fun cancelRoute() {
        cancelTask(routeTask)
    }

    companion object {
        private const val MODE_SET_DEPARTURE = 76
        private const val MODE_SET_DESTINATION = 93

        /** The planner options' sort order: 22 for fewer changes, 1 otherwise; each planner request sends it. */
        var secondaryMode = 1
            private set
        private var primaryMode = 2

        /**
         * Companion state is shared by every instance of the fragment in the process.
         */
        fun setPrimaryMode(mode: Int) {
            primaryMode = mode
        }

        /**
         * Goes through the property's private setter. The value stays in place until it is set
         * again.
         */
        fun setSecondaryMode(mode: Int) {
            BasePlannerFragment.secondaryMode = mode
        }
    }
}
