/*
 * Shows the user's recently saved crowd reports on a planner screen and lets them reuse one as a
 * new trip. It reuses the layout from BasePlannerFragment and puts its own list into that layout's
 * list container when the view is created. It refills the list from the session each time it
 * resumes. Picking a report copies its endpoints into the planner. Picking an itinerary hands it,
 * with the current endpoints and date, to the host activity, which must implement
 * PlannerInteractionListener.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.model.planner.SearchResult
import it.fenvivo.generic.views.NpaLinearLayoutManager
import it.fenvivo.generic.views.SmartRecyclerView
import java.util.Calendar
import java.util.LinkedHashMap

class CrowdReportsFragment : BasePlannerFragment(), ReportsAdapter.OnReportClickListener {
    //region fields
    private var listener: PlannerInteractionListener? = null
    private var reportsView: SmartRecyclerView? = null
    /**
     * Views found by findViewCached, keyed by id; emptied in onDestroyView so no view from a
     * destroyed hierarchy is handed back.
     */
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()
    //endregion
    //region listeners
    interface PlannerInteractionListener {
        fun onCrowdReportRequested(itinerary: Itinerary, departure: SearchResult?, destination: SearchResult?, departureDate: Calendar)
    }
    //endregion
    //region base planner fragment
    override fun canEditPlaces(): Boolean {
        return true
    }

    override fun canSelectRoute(): Boolean = true

    override fun loadPlannerState() {
    }

    override fun shouldUseCurrentLocation(): Boolean {
        return false
    }

    fun isArriveBy(): Boolean {
        return false
    }
    //endregion
    //region fragment lifecycle
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host that doesn't implement the listener fails at once, not later when an
        // itinerary is clicked.
        if (context is PlannerInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnPlannerForSignalInteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // override report list
        reportsView = SmartRecyclerView(attachedContext!!)
        reportsView!!.setEmptyView(R.layout.layout_no_recent_crowd_reports)
        reportsView!!.recyclerView?.layoutManager =
                NpaLinearLayoutManager(attachedContext!!, LinearLayoutManager.VERTICAL, false)
        reportsView!!.setBackgroundColor(Color.WHITE)
        val parentView = view?.findViewById<FrameLayout>(ViewIds.listContainer)
        parentView?.addView(reportsView)

        return view
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onResume() {
        super.onResume()
        activity?.setTitle(R.string.crowd_report_trip)
        val savedReports = AppSession.getInstance().lastCrowdReports
        // A new adapter is set on every resume, so the list shows the reports stored in the
        // session since the fragment was last shown.
        reportsView?.recyclerView?.adapter =
                ReportsAdapter(attachedContext!!, savedReports, this)
    }
    //endregion
    //region item click listener
    override fun onReportSelected(report: TravelQuery) {
        // Both endpoints are set before the texts refresh and the listener is notified, so they
        // all see the complete new route.
        setDeparture(report.start)
        setDestination(report.end)
        updateDepartureText()
        updateDestinationText()
        notifyListener()
    }

    override fun onItineraryClick(itinerary: Itinerary, index: Int) {
        if (null != listener) {
            // selectedCalendar must be set by now; a null value throws here.
            listener!!.onCrowdReportRequested(itinerary, getDeparture(), getDestination(), selectedCalendar!!)
        }
    }
    //endregion
    //region widget management
    fun clearCachedViews() {
        viewCache.clear()
    }

    fun findViewCached(id: Int): View? {
        // Only views that are found are cached, so a missing id is looked up again on every call.
        var view = viewCache[id]
        if (view != null) {
            return view
        }

        val root = this.view
        if (root != null) {
            view = root.findViewById(id)
            if (view != null) {
                viewCache.put(id, view)
            }
        }

        return view
    }
    //endregion

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }

    companion object {
        fun newInstance(): Fragment {
            return CrowdReportsFragment()
        }
    }
}
