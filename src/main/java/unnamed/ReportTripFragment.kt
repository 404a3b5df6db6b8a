/*
 * Shows an itinerary summary whose main button starts a crowding report. onCreate rebuilds the
 * itinerary, departure, destination, calendar and an optional itinerary id from the arguments
 * written by newInstance, throwing if any required one is missing. onViewCreated draws the
 * itinerary with the inherited helpers and relabels the main button. A click hands all five values
 * to the host's ReportTripListener.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.model.planner.SearchResult
import it.fenvivo.generic.utils.GsonWrapper
import java.util.Calendar

class ReportTripFragment : ItineraryResultFragment() {
    /**
     * Null unless newInstance got a non-empty id; it is passed unchanged to onReportRequested.
     */
    private var itineraryIdToUpdate: String? = null
    private lateinit var itinerary: Itinerary
    private lateinit var calendar: Calendar
    private lateinit var departure: SearchResult
    private lateinit var destination: SearchResult

    private var reportListener: ReportTripListener? = null

    companion object {
        fun newInstance(
            itinerary: Itinerary,
            departure: SearchResult,
            destination: SearchResult,
            calendar: Calendar,
            itineraryIdToUpdate: String? = null
        ): Fragment {
            val fragment = ReportTripFragment()
            val args = Bundle()
            // The itinerary goes through GsonWrapper while the search results use JsonUtils;
            // onCreate reads each back with the same serializer, so the pairs must stay matched.
            args.putString("key_itinerary", GsonWrapper.get().toJson(itinerary))
            args.putSerializable("key_calendar", calendar)
            args.putString("key_departure", JsonUtils.toJson(departure))
            args.putString("key_destination", JsonUtils.toJson(destination))
            // A null or empty id is never stored, so onCreate's getString yields null in both
            // cases.
            if (itineraryIdToUpdate.isNullOrEmpty().not()) {
                args.putString("key_itinerary_id_to_update", itineraryIdToUpdate)
            }
            return fragment.withArguments(args)
        }
    }

    fun onSetupComplete() {}

    fun onTaskProgress(taskTag: String, page: Int) {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ReportTripListener) {
            reportListener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Only the four required keys are checked; the optional id may be absent.
        if (hasAllArguments("key_itinerary", "key_calendar", "key_departure", "key_destination")) {
            val json2 = arguments!!.getString("key_itinerary")
            itinerary =
                GsonWrapper.get().fromJson(json2, Itinerary::class.java)
            // The calendar was stored with putSerializable, so it is read back by casting.
            calendar = arguments!!.getSerializable("key_calendar") as java.util.Calendar
            val json = arguments!!.getString("key_departure")
            val json3 = arguments!!.getString("key_destination")
            departure = JsonUtils.fromJson(json!!, SearchResult::class.java)
            destination = JsonUtils.fromJson(json3!!, SearchResult::class.java)
            itineraryIdToUpdate = arguments!!.getString("key_itinerary_id_to_update")
        } else {
            throw RuntimeException("Parametro mancante!!")
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing the menu removes every item, so this screen shows no options contributed by the
        // activity or other fragments.
        menu.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so a click after detach reaches no host.
        reportListener = null
    }

    override fun onResume() {
        super.onResume()
        // The title is reapplied on each resume and also set as the accessible title.
        activity?.setTitle(R.string.itinerary_resume)
        DialogHelper.setAccessibleTitleRes(activity, R.string.itinerary_resume)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The itinerary is drawn here because the lateinit is set in onCreate, which runs before
        // this.
        drawItinerary(itinerary)
        populateItinerary(itinerary)
        val appCompatButton =
            requireView().findViewById<View>(ViewIds.mainButton) as AppCompatButton
        appCompatButton.setText(R.string.crowd_report)
        appCompatButton.visibility = View.VISIBLE
    }

    /**
     * Supplies the base class with the itinerary parsed in onCreate.
     */
    override fun getItinerary(): Itinerary {
        return itinerary
    }

    /**
     * Forwards all trip data to the host; the safe call makes this a no-op after onDetach.
     */
    override fun onMainButtonClicked() {
        reportListener?.onReportRequested(
            itinerary,
            departure,
            destination,
            calendar,
            itineraryIdToUpdate
        )
    }

    /**
     * Fixed screen name for this screen.
     */
    override fun getScreenName(): String {
        return "segnala viaggio"
    }

    interface ReportTripListener {
        fun onReportRequested(
            itinerary: Itinerary,
            start: SearchResult,
            end: SearchResult,
            time: Calendar,
            itineraryIdToUpdate: String?
        )

    }
}
