/*
 * Shows one planned itinerary (endpoints, departure, duration, a strip of per-leg indicators and
 * an optional crowding level) and lets the user submit a crowd report for it. createInstance packs
 * the arguments, onCreate parses them, and onViewCreated builds the screen plus one combined
 * accessibility description. Pressing the signal button sets signalRequested; if an endpoint is
 * the user's position it is reverse-geocoded first, and the geocode handler then creates or
 * updates the route. Async results come back through onTaskFinished keyed by task tag. On success
 * a TravelQuery is stored in AppSession and the host activity, which must implement
 * SignalCrowdListener, is notified.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment

import biz.zetesis.busfinderdroid.R

import it.fenvivo.generic.model.planner.SearchResult
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.infomobile.ReverseGeocodingResponse

import java.util.Calendar
import java.util.Locale
import java.util.concurrent.Future

import org.xms.g.maps.model.LatLng
import unnamed.BusItemView as BusIndicationView

class SignalCrowdFragment : BaseLocationFragment(), View.OnClickListener {
    private lateinit var start: SearchResult
    private lateinit var end: SearchResult
    /**
     * Chooses between the two route requests: null sends a create request, a value sends an update
     * request for that id. It is only set in onCreate.
     */
    private var itineraryId: String? = null
    private lateinit var itinerary: Itinerary
    private var listener: SignalCrowdListener? = null
    private lateinit var departureTime: Calendar
    /**
     * Each pending request keeps its Future so that starting the same kind of request again
     * cancels the earlier one first.
     */
    private var routeFuture: Future<*>? = null
    private var updateFuture: Future<*>? = null
    private var positionFuture: Future<*>? = null
    /**
     * Set only by the signal button. It lets the geocode handler tell a button-triggered lookup,
     * which must go on to submit the route, from the lookup onResume starts, which only refreshes
     * labels.
     */
    private var signalRequested = false
    /**
     * Kept so a second tap on the crowding icon dismisses the tooltip already showing before
     * opening a new one.
     */
    private var tooltip: Tooltip? = null

    interface SignalCrowdListener {
        fun onSignalCrowdSubmitted()
    }

    /**
     * Routes each finished task to its handler by tag. Tags not listed here are ignored.
     */
    override fun onTaskFinished(taskTag: String, response: Response?, page: Int) {
        when (taskTag) {
            "cZW8" -> handleSaveResponse(taskTag, response)
            "PMvL" -> handleUpdateResponse(taskTag, response)
            "i0aaYt" -> handleGeocodeResponse(taskTag, response)
        }
    }

    /**
     * All three tags share the same error display, called with true. Failures of any other tag are
     * ignored.
     */
    fun onTaskFailure(taskTag: String) {
        when (taskTag) {
            "cZW8", "PMvL", "i0aaYt" -> {
                showError(true, taskTag)
            }
        }
    }

    fun onPageLoaded(taskTag: String, page: Int) {

    }

    /**
     * start is checked first, so if both endpoints are the user's position only start is geocoded.
     * A true result means a lookup was launched and the route request will follow from
     * handleGeocodeResponse. The caller must then not request the route itself. getPosition() must
     * be non-null here, or the !! throws.
     */
    private fun resolveCurrentLocation(): Boolean {
        if (start.isMyPosition) {
            requestRouteFromPosition(start.getPosition()!!)
            return true
        } else if (end.isMyPosition) {
            requestRouteFromPosition(end.getPosition()!!)
            return true
        }
        return false
    }

    /**
     * Success records the query and notifies the host. A server error message is shown as an alert
     * only while the fragment is added. Anything else, including a null response, falls back to
     * showError(false, ...). hideLoading sits in finally, so the loader is hidden even if
     * recording or notifying throws.
     */
    private fun handleSaveResponse(taskTag: String, response: Response?) {
        try {
            if (response != null && response.isSuccess) {
                AppSession.getInstance().addCrowdReport(
                    TravelQuery(
                        start, end, departureTime.timeInMillis
                    )
                )
                listener?.onSignalCrowdSubmitted()
            } else if (response != null && response.hasErrorMessage()) {
                if (isAdded) DialogHelper.showAlert(
                    attachedContext!!,
                    response.errorMessage!!,
                    false
                )
            } else showError(false, taskTag)
        } finally {
            hideLoading()
        }
    }

    /**
     * ok controls whether the loader is hidden at the end. It stays true on every failure path,
     * because the early return still runs the finally block. It becomes false only when a route
     * request is launched, which leaves the loader up until that request's handler calls
     * hideLoading.
     */
    private fun handleGeocodeResponse(taskTag: String, response: Response?) {
        var ok = true
        try {

            if (response == null || !response.isSuccess) {
                if (response != null && response.hasErrorMessage()) {
                    if (isAdded) DialogHelper.showAppMessageText(
                        attachedContext!!,
                        response.errorMessage!!
                    )
                } else showError(true, taskTag)
                return
            }

            // The geocoded result replaces the endpoint but takes over its original coordinates,
            // so the later route request still sends the position that was looked up.
            val result = (response as ReverseGeocodingResponse).getResult()!!
            if (start.isMyPosition) {
                result.setPosition(start.getPosition())
                start = result
            } else {
                result.setPosition(end.getPosition())
                end = result
            }

            // The labels are refreshed because the replaced endpoint now supplies its own
            // primaryText.
            requireView().findViewById<TextView>(R.id.from).text =
                if (start.isMyPosition) getString(R.string.your_position) else start.primaryText
            requireView().findViewById<TextView>(R.id.to).text =
                if (end.isMyPosition) getString(R.string.your_position) else end.primaryText

            // Only a lookup started by the button continues to the route request. A lookup started
            // by onResume stops after updating the labels.
            if (signalRequested) {
                ok = false
                requestRoute()
            }

        } finally {
            if (ok) hideLoading()
        }
    }

    private fun handleUpdateResponse(taskTag: String, response: Response?) {
        try {
            if (response != null && response.isSuccess) {
                AppSession.getInstance().addCrowdReport(
                    TravelQuery(
                        start, end, departureTime.timeInMillis
                    )
                )
                listener?.onSignalCrowdSubmitted()
            } else if (response != null && response.hasErrorMessage()) {
                if (isAdded) DialogHelper.showAlert(
                    attachedContext!!,
                    response.errorMessage!!,
                    false
                )
            } else showError(false, taskTag)
        } finally {
            hideLoading()
        }
    }

    /**
     * Relies on itineraryId, which onCreate fixes, so one fragment instance always uses the same
     * kind of request.
     */
    private fun requestRoute() {
        if (itineraryId != null) updateRoute() else createRoute()
    }

    /**
     * Cancels any lookup still running so that only the latest position result reaches
     * handleGeocodeResponse.
     */
    private fun requestRouteFromPosition(position: LatLng) {
        cancelPositionRequest()
        positionFuture = launchTaskDefault(
                ReverseGeocodingTask(
                    position,
                    appContext!!
                ), true
        )
    }

    /**
     * Sends the itinerary id with both endpoint coordinates and the departure time. The itinerary
     * id and both positions must be non-null.
     */
    private fun createRoute() {
        cancelCreateRoute()
        routeFuture = launchTaskDefault(
            ItineraryRequest(
                itinerary.id!!,
                start.getPosition()!!,
                end.getPosition()!!,
                departureTime,
                appContext!!
            ), false
        )
    }

    /**
     * Same request as createRoute, plus the stored itineraryId of the itinerary being updated.
     */
    private fun updateRoute() {
        cancelUpdateRoute()
        updateFuture = launchTaskDefault(
            ItineraryUpdateRequest(
                itineraryId!!,
                itinerary.id!!,
                start.getPosition()!!,
                end.getPosition()!!,
                departureTime,
                appContext!!
            ), false
        )
    }

    fun onPrepare() {

    }

    /**
     * Fails fast with a RuntimeException at attach time when the host does not implement
     * SignalCrowdListener, so handlers can call the listener without a type check.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is SignalCrowdListener)
            listener = context else throw RuntimeException(
            "$context must implement OnSignalCrowdFragmentInteractionListener!"
        )
    }

    /**
     * If no endpoint needs geocoding the route is requested at once. Otherwise the request waits
     * for the geocode result.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_signal -> {
                signalRequested = true
                if (!resolveCurrentLocation()) requestRoute()
            }
        }
    }

    /**
     * The four required arguments must all be present or creation throws. The itinerary id to
     * update is optional and is missing when createInstance got null or an empty string, which
     * leaves itineraryId null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!hasAllArguments(ARG_START, ARG_END, ARG_ITINERARY, ARG_DEPARTURE_TIME))
            throw RuntimeException("Missing parameters!!")
        itinerary = JsonUtils.fromJson(requireArguments().getString(ARG_ITINERARY)!!, Itinerary::class.java)
        start = JsonUtils.fromJson(requireArguments().getString(ARG_START)!!, SearchResult::class.java)
        end = JsonUtils.fromJson(requireArguments().getString(ARG_END)!!, SearchResult::class.java)
        departureTime = requireArguments().getSerializable(
            ARG_DEPARTURE_TIME
        ) as Calendar
        itineraryId = requireArguments().getString(ARG_ITINERARY_ID_TO_UPDATE)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.fragment_signal_crowd, container, false)

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    /**
     * Starts the reverse-geocoding of "my position" endpoints on every resume. With
     * signalRequested still false, this only replaces the displayed names.
     */
    override fun onResume() {
        super.onResume()
        (activity as? androidx.appcompat.app.AppCompatActivity)?.supportActionBar?.title = ""
        resolveCurrentLocation()
    }

    /**
     * Fills the static fields and builds extractDuration, which becomes the single spoken
     * description of rl_info. Most child views are later hidden from accessibility so that this
     * text is read instead.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val from = if (start.isMyPosition) getString(R.string.your_position) else start.primaryText
        requireView().findViewById<AppCompatTextView>(R.id.from).text = from
        requireView().findViewById<AppCompatTextView>(R.id.from).contentDescription = "${getString(R.string.from)} $from"

        val to = if (end.isMyPosition) getString(R.string.your_position) else end.primaryText
        requireView().findViewById<AppCompatTextView>(R.id.to).text = to
        requireView().findViewById<AppCompatTextView>(R.id.to).contentDescription = "${getString(R.string.to)} $to"

        val at = DateFormatter.formatDate(
            departureTime.time,
            "HH:mm dd/MM/yyyy"
        )
        requireView().findViewById<AppCompatTextView>(R.id.time).text = at
        requireView().findViewById<AppCompatTextView>(R.id.time).contentDescription = "${getString(R.string.at_time)} $at"
        var time = ""
        val extractDuration = StringBuilder()
        var pm = getString(R.string.min)
        // A null duration counts as 0 and is shown as "0" with the seconds unit.
        val seconds = itinerary.duration ?: 0
        // From 60 s up, the value is shown in minutes, rounded up only when the leftover seconds
        // are more than 30. For example, 150 s gives 2 min (remainder 30), 151 s gives 3 min, and
        // 45 s stays 45 with the seconds unit.
        if (seconds >= 60) {
            time = "${seconds / 60}"
            val reminder = seconds % 60
            if (reminder > 30)
                time = "${time.toInt() + 1}"
        } else {
            time = "$seconds"
            pm = getString(R.string.sec)
        }
        requireView().findViewById<AppCompatTextView>(R.id.time_to_destination).text = time

        // Three or more characters, such as "120" minutes, use the smaller text size so the value
        // still fits.
        if (time.length > 2)
            requireView().findViewById<AppCompatTextView>(R.id.time_to_destination).textSize = 16F
        else
            requireView().findViewById<AppCompatTextView>(R.id.time_to_destination).textSize = 24F

        requireView().findViewById<AppCompatTextView>(R.id.min_or_sec).text = pm
        requireView().findViewById<TextView>(R.id.departure_time_and_destination_time)
            .text = getString(
            R.string.departure_time_destination_time, TimeFormatter.format(
                itinerary.startTime!!
            ),
            TimeFormatter.format(itinerary.endTime!!)
        )
        // The spoken description starts with the rounded duration and its unit, for example "\n3
        // min".
        extractDuration.append("\n").append(time).append(" ").append(pm)
        // reused below as a marker for the first non-walking leg
        pm = ""
        // Each leg adds one indicator to info_wrapper, in leg order. Every leg after the first is
        // joined in the description with the "then" string.
        itinerary.legs?.forEachIndexed { index, leg ->

            val indicator: BaseOverlayLayout
            if (index > 0) extractDuration.append(getString(R.string._then_))

            if (leg.isWalk) {
                indicator = WalkingIndicatorView(attachedContext!!)
                indicator.findCachedView<AppCompatTextView>(R.id.walk_time).text =
                    "${leg.durationMinutes}"

                extractDuration.append(" ").append(
                    getString(
                        R.string.walk_for_x_min,
                        leg.durationMinutes
                    )
                ).append(" ")
            } else {
                time = ""
                // Only the first non-walking leg fills time_from, with its start time and origin
                // name. If there is no such leg, time_from keeps whatever text the layout gave it.
                if (pm.isNullOrEmpty()) {
                    pm = "0"
                    requireView().findViewById<TextView>(R.id.time_from).text =
                        getString(
                            R.string.time_from_location_params, TimeFormatter.format(
                                leg.startTime!!
                            ),
                            leg.from?.name
                        )
                }

                indicator = BusIndicationView(attachedContext!!)
                // The badge prefers the short route name and falls back to the long name, or to an
                // empty string when both are missing.
                time = if (leg.routeShortName.isNullOrEmpty()) leg.routeLongName ?: ""
                else leg.routeShortName!!

                // Removes the word "Linea" so that a name like "Linea 12" shows as "12" on the
                // badge.
                if (time.contains("Linea"))
                    time =
                        time.replace("Linea", "").trim()

                indicator.setBus(time)
                indicator.setBusIcon(ItineraryLeg.modeIcon(leg.mode))
                // The spoken text prefers the long name, the opposite of the badge, and is
                // lowercased before it is appended.
                time = (leg.routeLongName ?: leg.routeShortName).let { getString(R.string._take_x_, it) }
                extractDuration.append(time.lowercase(Locale.getDefault()))
                // Tints the badge background with the route colour using LIGHTEN blending.
                indicator
                    .findCachedView<ConstraintLayout>(R.id.bus_indicator_container)
                    .background.colorFilter =
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        ColorResolver.resolveColor(
                            appContext!!,
                            leg.routeColor
                        ), BlendModeCompat.LIGHTEN
                    )
            }
            // Every indicator except the first shows its overlay.
            indicator.setOverlayVisible(index > 0)
            requireView().findViewById<LinearLayout>(R.id.info_wrapper).addView(indicator)
        }

        // The crowding icon and label appear only when the itinerary carries crowding data.
        // Otherwise both are set to GONE.
        itinerary.crowding?.run {
            requireView().findViewById<AppCompatImageButton>(R.id.crowding_info).visibility =
                View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.crowding_level).visibility =
                View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.crowding_level).text =
                message

            // Color.parseColor throws IllegalArgumentException when the string is not a colour it
            // can parse. A null colour keeps the default styling.
            color?.let {
                Color.parseColor(it).let { parsed ->
                    requireView().findViewById<AppCompatImageButton>(R.id.crowding_info)
                        .setColorFilter(parsed)
                    requireView().findViewById<AppCompatTextView>(R.id.crowding_level)
                        .setTextColor(parsed)
                }
            }

            requireView().findViewById<AppCompatImageButton>(R.id.crowding_info)
                .setOnClickListener {
                    showCrowdTooltip()
                }

        } ?: run {
            requireView().findViewById<AppCompatImageButton>(R.id.crowding_info)
                .visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.crowding_level)
                .visibility = View.GONE
        }

        // time_from is read back from the view after the leg loop, so it holds the first transit
        // leg's text when there is one.
        extractDuration.append("\n").append(
            requireView().findViewById<AppCompatTextView>(R.id.time_from).text.toString()
                .lowercase(Locale.getDefault())
        )
        extractDuration.append("\n").append(
            requireView().findViewById<AppCompatTextView>(R.id.departure_time_and_destination_time)
                .text.toString().lowercase(Locale.getDefault())
        )
        // These views are excluded from accessibility because their content is already part of the
        // rl_info description.
        ViewCompat.setImportantForAccessibility(
            requireView().findViewById(R.id.time_to_destination),
            ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO
        )
        ViewUtils.setImportantForAccessibilityRecursively(
            requireView().findViewById<HorizontalScrollView>(R.id.layout_path_scroll),
            ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO
        )
        ViewCompat.setImportantForAccessibility(
            requireView()
                .findViewById(R.id.min_or_sec),
            ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO
        )
        ViewCompat.setImportantForAccessibility(
            requireView()
                .findViewById(R.id.time_from),
            ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO
        )
        //x TalkBack
        if (ViewUtils.isAccessibilityEnabled(appContext!!)) {
            requireView().findViewById<HorizontalScrollView>(R.id.layout_path_scroll).isFocusable =
                false
            requireView().findViewById<HorizontalScrollView>(R.id.layout_path_scroll).isClickable =
                false
            requireView().findViewById<HorizontalScrollView>(R.id.layout_path_scroll).isFocusable =
                false
            requireView().findViewById<HorizontalScrollView>(R.id.layout_path_scroll).isClickable =
                false
        }
        requireView().findViewById<FrameLayout>(R.id.rl_info).contentDescription =
            extractDuration.toString()

        // Hides item_wrapper and everything inside it from accessibility services.
        ViewCompat.setImportantForAccessibility(
            requireView().findViewById<View>(R.id.item_wrapper),
            ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
        )
        requireView().findViewById<AppCompatButton>(R.id.btn_signal)
            .setOnClickListener(this)
    }

    /**
     * Dismisses any earlier tooltip first, so at most one stays open. The new one closes on touch,
     * when cancelled, or on its own after 4000 ms.
     */
    private fun showCrowdTooltip() {
        tooltip?.dismiss()
        tooltip = Tooltip.of(
            requireView().findViewById<AppCompatImageButton>(
                R.id.crowding_info
            )
        )
            .setCancelable(true)
            .setAutoDismiss(true, 4000)
            .setAlign(Tooltip.Align.START)
            .setSide(Tooltip.Side.BOTTOM)
            .setText("Livello di affollamento calcolato in base alle segnalazioni degli utenti e ai dati statistici di utilizzo")
            .setBackgroundColor(
                ContextCompat.getColor(appContext!!, R.color.white)
            )
            .setTextColor(Color.parseColor("#4a4a4a"))
            .setTextSize(10)
            .setDismissOnTouch(true)
            .setPadding(10, 10, 10, 10)
        tooltip?.show()
    }

    override fun getScreenName(): String = "segnala"

    /**
     * Snackbars from the base fragment are attached to this layout's coordinator view.
     */
    override fun getSnackbarParent(): CoordinatorLayout = requireView().findViewById(R.id.coordinator)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The three cancel helpers each pass only their own Future, so cancelling one kind of request
     * leaves the other two running.
     */
    private fun cancelCreateRoute() = cancelTask(routeFuture)

    private fun cancelUpdateRoute() = cancelTask(updateFuture)

    private fun cancelPositionRequest() = cancelTask(positionFuture)

    override fun getFlag(): Boolean? = false

    companion object {
        private const val ARG_ITINERARY = "key.itinerary"
        private const val ARG_START = "key.start"
        private const val ARG_END = "key.end"
        private const val ARG_DEPARTURE_TIME = "key.departure_time"
        private const val ARG_ITINERARY_ID_TO_UPDATE = "key_itinerary_id_to_update"

        /**
         * The itinerary and both endpoints are passed as JSON strings, which onCreate parses with
         * JsonUtils. The update id is stored only when it is non-empty, so an empty id behaves
         * like null and leads to a create request.
         */
        fun createInstance(
            itineraryAsString: String,
            startAsString: String,
            endAsString: String,
            departureTime: Calendar,
            itineraryIdToUpdate: String?
        ): Fragment = SignalCrowdFragment().setArgumentsOnce(Bundle().apply {
            putString(ARG_ITINERARY, itineraryAsString)
            putString(ARG_START, startAsString)
            putString(ARG_END, endAsString)
            putSerializable(ARG_DEPARTURE_TIME, departureTime)
            if (!itineraryIdToUpdate.isNullOrEmpty())
                putString(
                    ARG_ITINERARY_ID_TO_UPDATE,
                    itineraryIdToUpdate
                )
        })
    }
}
