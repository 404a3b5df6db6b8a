/*
 * Fragment that shows one itinerary summary, rebuilt from JSON arguments written by newInstance,
 * and sends route actions to a host that must implement ItineraryListener. Pressing the main
 * button starts a chain: the activity-recognition permission check, then the running trip-session
 * check, then requestPath. When the fresh plan arrives, handlePathResponse passes the itinerary at
 * the stored index to the host. Task callbacks are routed by the "yPp" tag: start shows the
 * loader, finish goes to handlePathResponse and retry re-runs requestPath. pendingJob holds the
 * latest request, which is cancelled before each new one and in cancelTasks.
 */
package unnamed

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.activities.TripAssistantActivity
import it.fenvivo.generic.model.planner.SearchResult
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.infomobile.PathResponse
import it.fenvivo.generic.services.TripAssistantService
import it.fenvivo.generic.utils.GsonWrapper
import java.util.Calendar
import java.util.concurrent.Future

class ItinerarySummaryFragment : ItineraryResultFragment() {

    /**
     * These lateinit fields are filled only in onCreate, so reading them before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var itinerary: Itinerary
    private lateinit var departure: SearchResult
    private lateinit var destination: SearchResult
    private lateinit var calendar: Calendar

    /**
     * Future of the last path request launched; requestPath cancels it before replacing it, so at
     * most one request from this fragment is in flight.
     */
    private var pendingJob: Future<*>? = null
    private var itineraryListener: ItineraryListener? = null
    /**
     * Position in the freshly loaded plan's itinerary list that is handed to the host; read from
     * "key_index".
     */
    private var indexItinerary = 0

    interface ItineraryListener {
        fun onSignalCrowdRequested(
            itinerary: Itinerary,
            start: SearchResult,
            end: SearchResult,
            time: Calendar
        )

        fun onItineraryLoaded(itinerary: Itinerary)
        fun onSearch(departure: SearchResult, destination: SearchResult, agencyId: String?)

        fun onGoToTickets()

    }

    /**
     * The loader is shown only for the "yPp" tag; other tags are ignored here.
     */
    override fun onTaskStarted(taskTag: String) {
        when (taskTag) {
            "yPp" -> showLoadingDefault()
        }
    }

    /**
     * The superclass handles the response first; only "yPp" responses then go to
     * handlePathResponse.
     */
    override fun onTaskFinished(taskTag: String, response: Response?, page: Int) {
        super.onTaskFinished(taskTag, response, page)
        when (taskTag) {
            "yPp" -> handlePathResponse(taskTag, response)
        }
    }

    override fun retryTask(taskTag: String, page: Int) {
        when (taskTag) {
            "yPp" -> requestPath()
        }
    }

    /**
     * The event is logged even when the listener is null after detach; in that case the search is
     * simply dropped.
     */
    override fun onLegSelected(departure: SearchResult, destination: SearchResult, agencyId: String?) {
        logEvent("acquista_pianifica")
        itineraryListener?.onSearch(departure, destination, agencyId)
    }

    /**
     * Needs the app context and a position on both search results; a null in any of them makes the
     * !! throw before a request is launched.
     */
    fun requestPath() {
        cancelPendingRequest()

        pendingJob =
            launchTaskDefault(
                PathRequest(
                    appContext!!, departure.getPosition()!!, destination.getPosition()!!, calendar,
                    showStopTimes = true
                ),
                false
            )
    }

    /**
     * The loader is always hidden in the finally block, even when the cast throws.
     */
    fun handlePathResponse(taskTag: String?, response: Response?) {
        try {
            if (response == null) {
                showError(false, "yPp")
            } else if (response.isSuccess) {
                // The cast expects a successful "yPp" response to be a PathResponse.
                val itineraryResponse = response as PathResponse
                val plan = itineraryResponse.plan
                val itineraries = plan?.itineraries
                // The index must fall inside the new list; for example indexItinerary 2 with a
                // two-item list gives 2 >= 2 and shows the error.
                if (itineraries.isNullOrEmpty() || indexItinerary >= itineraries.size) {
                    showError(false, "yPp")
                } else {
                    // The new plan has at least indexItinerary + 1 entries here; a shorter list
                    // shows an error above.
                    val itinerary = itineraries[indexItinerary]
                    itineraryListener?.onItineraryLoaded(itinerary)
                }
            } else {
                // On failure, an unauthorized response logs out, a server message is shown only
                // while attached and started, and anything else shows the generic error.
                if (response.isUnauthorized) {
                    logout()
                } else if (response.hasErrorMessage()) {
                    if (isAttachedAndStarted) {
                        DialogHelper.showAppMessageText(attachedContext!!, response.errorMessage!!)
                    }
                } else {
                    showError(false, "yPp")
                }
            }
        } finally {
            hideLoading()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement ItineraryListener, or attaching throws.
        if (context is ItineraryListener) {
            itineraryListener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // All five keys written by newInstance must be present; if any is missing, onCreate throws
        // before any parsing.
        if (!hasAllArguments(
                "key_itinerary",
                "key_calendar",
                "key_departure",
                "key_destination",
                "key_index"
            )
        ) {
            throw java.lang.RuntimeException("Parametro mancante!!")
        }

        val jsonItinerary = requireArguments().getString("key_itinerary")
        // The itinerary uses GsonWrapper while the search results use JsonUtils, matching the
        // serializers in newInstance, so the two sides must change together.
        itinerary = GsonWrapper.get().fromJson<Itinerary>(jsonItinerary, Itinerary::class.java)

        calendar = requireArguments().getSerializable("key_calendar") as Calendar

        val jsonDeparture = requireArguments().getString("key_departure")!!
        val jsonDestination = requireArguments().getString("key_destination")!!

        departure = JsonUtils.fromJson(jsonDeparture, SearchResult::class.java)
        destination = JsonUtils.fromJson(jsonDestination, SearchResult::class.java)

        indexItinerary = requireArguments().getInt("key_index")
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The menu is cleared first so that items already in it are not kept alongside this
        // fragment's menu.
        menu.clear()
        inflater.inflate(R.menu.menu_signal_crowd, menu)
    }

    override fun onDetach() {
        super.onDetach()
        itineraryListener = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Signal crowd notifies the host but still returns the superclass result; go to tickets
        // consumes the click by returning true.
        when (item.itemId) {
            R.id.mm_signal_crowd -> {
                itineraryListener?.onSignalCrowdRequested(itinerary, departure, destination, calendar)
            }
            R.id.mm_go_to_tickets ->{
                itineraryListener?.onGoToTickets()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 560 is the request code used by both permission requests here; passing false skips the
        // check and goes on to the session step whether or not the permission was granted.
        if (requestCode == 560) {
            checkActivityPermission(false)
        }
    }

    override fun onResume() {
        super.onResume()
        activity?.setTitle(R.string.itinerary_resume)
        DialogHelper.setAccessibleTitleRes(activity, R.string.itinerary_resume)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The summary is drawn from the itinerary passed in the arguments; a later requestPath
        // result goes to the host, not to this view.
        drawItinerary(itinerary)
        populateItinerary(itinerary)

        requireView().findViewById<AppCompatButton>(ViewIds.mainButton).setText(R.string.start)

        // Clicks on the main button are delivered to this fragment as the click listener.
        requireView().findViewById<AppCompatButton>(ViewIds.mainButton).setOnClickListener(this)

        requireView().findViewById<AppCompatButton>(ViewIds.mainButton).setVisibility(View.VISIBLE)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getItinerary(): Itinerary {
        return itinerary
    }

    override fun onMainButtonClicked() {
        // request activity recognition permission if needed
        checkActivityPermission()
    }

    override fun cancelTasks() {
        cancelPendingRequest()
    }

    fun cancelPendingRequest() {
        cancelTask(pendingJob)
    }

    /**
     * On API 29 and above, with checkPermission true and the permission missing, it shows a
     * rationale dialog or asks directly, then returns; onRequestPermissionsResult re-enters with
     * false. Older APIs, a granted permission or false go straight to the session check.
     */
    fun checkActivityPermission(checkPermission: Boolean = true) {
        // Per API >= 29 chiedo il permesso.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (checkPermission) {
                val result = ContextCompat.checkSelfPermission(
                    appContext!!,
                    "android.permission.ACTIVITY_RECOGNITION"
                )
                if (result != PackageManager.PERMISSION_GRANTED) {
                    if (shouldShowRequestPermissionRationale("android.permission.ACTIVITY_RECOGNITION")) {
                        DialogHelper.showAppMessageWithListener(
                            attachedContext!!,
                            R.string.we_need_foot_vehicle_to_assist_you,
                            false
                        ) { _: DialogInterface?, _: Int -> requestActivityRecognitionPermission() }
                    } else {
                        requestPermissions(
                            arrayOf("android.permission.ACTIVITY_RECOGNITION"),
                            560
                        )
                    }
                    return
                }
            }
        }
        checkSessionThenRequest()
    }

    /**
     * If the trip service is running, it only offers to stop it, and answering yes stops it
     * without requesting a path; if the fragment is not attached and started, nothing happens.
     * Otherwise the path is requested.
     */
    fun checkSessionThenRequest() {
        // se è presente una sessione, chiedo se voglio farla terminare altrimenti richiedo il percorso
        if (DeviceUtils.isTripServiceRunning(appContext)) {
            if (isAttachedAndStarted) {
                DialogHelper.showYesNo(
                    attachedContext!!,
                    R.string.app_name,
                    R.string.ta_session_active_wanna_close,
                    false,
                    { _: DialogInterface?, _: Int -> stopTripAssistantService() },
                    null
                )
            }
        } else {
            requestPath()
        }
    }

    private fun requestActivityRecognitionPermission() {
        requestPermissions(
            arrayOf("android.permission.ACTIVITY_RECOGNITION"),
            560
        )
    }

    /**
     * blocca il servizio trip assistant
     */
    private fun stopTripAssistantService() {
        // The stop flag is set before stopping the service; the service is stopped only when an
        // app context is available.
        TripAssistantActivity.setStopRequested(true)
        val appContext = appContext
        if (appContext != null) {
            appContext.stopService(Intent(appContext, TripAssistantService::class.java))
        }
    }

    override fun getScreenName(): String = "riepilogo itinerario"

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         * @param departure indirizzo di partenza
         * @param destination indirizzo di destinazione
         * @param calendar    data dell'itinerario
         * @return A new instance of fragment Itinerary.
         */
        fun newInstance(
            itinerary: Itinerary,
            departure: SearchResult,
            destination: SearchResult,
            calendar: Calendar,
            index: Int
        ): Fragment {
            // These keys and serializers must match what onCreate reads: Gson for the itinerary,
            // JsonUtils for the search results and Serializable for the calendar.
            val args = Bundle()
            args.putString(
                "key_itinerary",
                GsonWrapper.get().toJson(itinerary)
            )
            args.putSerializable("key_calendar", calendar)

            args.putString(
                "key_departure",
                JsonUtils.toJson(departure)
            )

            args.putString(
                "key_destination",
                JsonUtils.toJson(destination)
            )

            args.putInt(
                "key_index",
                index
            )

            val fragment = ItinerarySummaryFragment()
            return fragment.setArgumentsOnce(args)
        }
    }
}
