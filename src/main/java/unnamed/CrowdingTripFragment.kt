/*
 * Plans a route for an existing trip leg so that the host can replace that leg's itinerary. The
 * departure and destination come from reverse geocoding the first leg's start stop and the last
 * leg's end stop, and then a search runs. Both lookups use one task tag, and searchMode2 records
 * which end is pending. A successful departure lookup starts the destination lookup, and a
 * successful destination lookup starts the search. The trip arrives as JSON in the arguments, and
 * its departure time seeds the planner time.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import it.fenvivo.generic.model.planner.SearchResult
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.infomobile.ReverseGeocodingResponse
import java.util.Calendar
import java.util.concurrent.Future
import org.xms.g.maps.model.LatLng

/**
 * A simple [Fragment] subclass.
 * Use the [CrowdingTripFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class CrowdingTripFragment : BasePlannerFragment(), ReportsAdapter.OnReportClickListener {

    /**
     * Host set in onAttach and cleared in onDetach, so an itinerary click while detached reaches
     * nobody.
     */
    private var listener2: CrowdingTripListener? = null
    /**
     * Handle of the current reverse geocoding task; each new request cancels the previous handle
     * before replacing it.
     */
    private var crowdingFuture: Future<*>? = null
    /**
     * Assigned in onCreate, which throws if the argument is missing, so every later access assumes
     * onCreate has run.
     */
    private lateinit var tripForCrowding: ItineraryLeg2

    // 12 while resolving the departure, 312 while resolving the destination
    private var searchMode2 = 12

    val isArriveBy = true

    /**
     * Places come from the trip's stops or a chosen report, not from the device location, and the
     * user cannot edit them.
     */
    override fun shouldUseCurrentLocation() = false

    override fun canEditPlaces() = false

    override fun canSelectRoute() = true

    interface CrowdingTripListener {

        /**
         * itineraryIdToUpdate is the id of the trip leg this fragment was created with, so the
         * host knows which entry to replace.
         */
        fun updateItinerary(itinerary: Itinerary, departure: SearchResult, destination: SearchResult, calendar: Calendar, itineraryIdToUpdate: String)
    }

    override fun onItineraryClick(itinerary: Itinerary, index: Int) {
        // Throws if no time is selected; the planner time is seeded from the trip's departure in
        // onCreate.
        listener2?.updateItinerary(itinerary, getDeparture(), getDestination(), selectedCalendar!!, tripForCrowding.getId())
    }

    override fun onReportSelected(report: TravelQuery) {
        // Replaces both places with the report's ends directly, without any reverse geocoding.
        setDeparture(report.start)
        setDestination(report.end)
    }

    override fun onTaskFinished(taskTag: String, response: Response?, page: Int) {
        super.onTaskFinished(taskTag, response, page)

        when (taskTag) {
            TAG_REVERSE_GEOCODING -> handleReverseGeocodingResponse(taskTag, response)
        }
    }

    override fun onTaskFailed(taskTag: String) {
        super.onTaskFailed(taskTag)

        when (taskTag) {
            // A failed lookup only hides the loading, so the departure-then-destination chain
            // stops here.
            TAG_REVERSE_GEOCODING -> hideLoading()
        }
    }

    override fun onTaskProgress(taskTag: String, page: Int) {
        super.onTaskProgress(taskTag, page)

        when (taskTag) {
            TAG_REVERSE_GEOCODING -> {
                // Picks the stop for the pending mode, e.g. mode 12 gives the first leg's start
                // and mode 312 gives the last leg's end, and relaunches that lookup.
                val stop = if (searchMode2 == 12) {
                    tripForCrowding.itinerary!!.legs!![0].from!!
                } else {
                    tripForCrowding.itinerary!!.legs!!.last().to!!
                }

                requestCrowdingData(LatLng(stop.latitude!!, stop.longitude!!), searchMode2 == 12)
            }
        }
    }

    private fun handleReverseGeocodingResponse(taskTag: String, response: Response?) {
        // the loading indicator is hidden unless the response was a success
        var shouldHideLoading = true

        try {
            when {
                response != null -> {
                    when {
                        response.isSuccess() -> {
                            // Success keeps the loading visible because another lookup or the
                            // search follows.
                            shouldHideLoading = false

                            (response as ReverseGeocodingResponse).apply {
                                if (searchMode2 == 12) {
                                    // Departure resolved: store it, then start the destination
                                    // lookup on the last leg's end stop, which switches the mode
                                    // to 312.
                                    setDeparture(getResult()!!)

                                    val stop = tripForCrowding.itinerary!!.legs!!.last().to!!
                                    requestCrowdingData(LatLng(stop.latitude!!, stop.longitude!!), false)
                                } else {
                                    // Destination resolved: refresh the departure label, store the
                                    // destination and run the route search, ending the chain.
                                    updateDepartureText()
                                    setDestination(getResult()!!)

                                    startSearch()
                                }
                            }
                        }

                        response.hasErrorMessage() -> {
                            if (isAdded) {
                                // The message needs a context, so it is shown only while the
                                // fragment is attached.
                                DialogHelper.showAppMessageText(attachedContext!!, response.errorMessage!!)
                            }
                        }

                        else -> {
                            showError(true, taskTag)
                        }
                    }
                }

                else -> {
                    showError(true, taskTag)
                }
            }
        } finally {
            if (shouldHideLoading) {
                hideLoading()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is CrowdingTripListener) {
            listener2 = context
        } else {
            throw RuntimeException("$context must implement OnPlannerForSignalInteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (hasAllArguments(KEY_TRIP)) {
            tripForCrowding = JsonUtils.fromJson(requireArguments().getString(KEY_TRIP)!!, ItineraryLeg2::class.java)

            // The planner time starts at the trip leg's departure time.
            setTimeMillis(tripForCrowding.departureCalendar!!.timeInMillis)
        } else {
            throw RuntimeException("Missing parameter!!")
        }
    }

    override fun onDetach() {
        listener2 = null

        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun loadPlannerState() {
        // Start of the chain: the first leg's start stop is geocoded as the departure.
        val stop = tripForCrowding.itinerary!!.legs!![0].from!!
        requestCrowdingData(LatLng(stop.latitude!!, stop.longitude!!), true)
    }

    private fun requestCrowdingData(position: LatLng, isDeparture: Boolean) {
        // The earlier lookup is cancelled before searchMode2 changes, since its response would
        // otherwise be handled under the new mode.
        cancelPendingRequest()

        // For example, isDeparture false sets 312, so the next success fills the destination.
        searchMode2 = if (isDeparture) 12 else 312

        crowdingFuture = launchTaskDefault(ReverseGeocodingTask(position, appContext!!), true)
    }

    private fun cancelPendingRequest() {
        cancelTask(crowdingFuture)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
    }

    companion object {

        /**
         * Tag that identifies this fragment's reverse geocoding tasks in the task callbacks.
         */
        private const val TAG_REVERSE_GEOCODING = "i0aaYt"
        private const val KEY_TRIP = "key_trip"

        /**
         * Stores the trip as JSON under KEY_TRIP; onCreate throws if that argument is missing.
         */
        fun newInstance(tripForCrowding: ItineraryLeg2): Fragment {
            val fragment = CrowdingTripFragment()

            // set parameters
            val args = Bundle()
            args.putString(KEY_TRIP, JsonUtils.toJson(tripForCrowding))
            return fragment.setArgumentsOnce(args)
        }
    }
}
