/*
 * A trip-planner screen built on BasePlannerFragment. It fills in the destination, and optionally
 * the departure, from JSON in its arguments and passes a chosen itinerary on to its host activity.
 * onAttach requires the host to implement the listener interface, and onDetach clears it. Views
 * are looked up through a per-fragment cache that is emptied when the view hierarchy is destroyed.
 * The overrides fix its behavior: current location is used, places can be edited and routes can be
 * selected.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import biz.zetesis.busfinderdroid.R

import it.fenvivo.generic.model.planner.SearchResult
import it.fenvivo.generic.utils.GsonWrapper

import java.util.Calendar
import java.util.LinkedHashMap

class PlannerFragment : BasePlannerFragment() {
    private var listener4: OnPlannerFragmentInteractionListener? = null
    /**
     * Maps view id to view in the current hierarchy. It is emptied in onDestroyView, so it never
     * returns views from a destroyed layout.
     */
    private val viewCache7: MutableMap<Int, View> = LinkedHashMap()

    interface OnPlannerFragmentInteractionListener {
        fun onItineraryChosen(
            itinerary: Itinerary,
            departure: SearchResult?,
            destination: SearchResult?,
            calendar: Calendar,
            index: Int
        )
    }

    /**
     * selectedCalendar must be set by the time an itinerary is clicked; the !! throws otherwise.
     */
    public override fun onItineraryClick(itinerary: Itinerary, index: Int) {
        listener4?.onItineraryChosen(itinerary, getDeparture(), getDestination(), selectedCalendar!!, index)
    }

    /**
     * Throws if the host does not implement OnPlannerFragmentInteractionListener, so a wrong host
     * fails as soon as the fragment is attached.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnPlannerFragmentInteractionListener) {
            listener4 = context
        } else {
            throw RuntimeException("$context must implement OnPlannerFragmentInteractionListener")
        }
    }

    /**
     * Does nothing unless a destination is present. A departure from the arguments also marks a
     * search as pending. Without one, the departure falls back to the current position, but only
     * when isHostReady is true. The time is set in both cases.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments?.containsKey("extra_destination_search_result") == true) {
            setDestination(GsonWrapper.get().fromJson(arguments!!.getString("extra_destination_search_result"), SearchResult::class.java))
            if (arguments!!.containsKey("extra_departure_search_result")) {
                setDeparture(arguments!!.getString("extra_departure_search_result")!!.let { GsonWrapper.get().fromJson(it, SearchResult::class.java) })
                setPendingSearch(true)
            } else if (isHostReady) {
                setDeparture(SearchResult.createMyPosition())
            }
            setTimeMillis(-123L)
        }
    }

    override fun onDetach() {
        listener4 = null
        super.onDetach()
    }

    /**
     * Always false: this screen never plans by arrival time.
     */
    val isArriveBy: Boolean
        get() = false
    override fun shouldUseCurrentLocation(): Boolean = true
    override fun canEditPlaces(): Boolean = true
    override fun canSelectRoute(): Boolean = true

    override fun onResume() {
        super.onResume()
        activity?.setTitle(R.string.plan)
    }

    override fun loadPlannerState() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    /**
     * Returns the cached view if there is one; otherwise it looks the id up in the current view
     * and caches only a non-null result. It returns null when the id is not cached and there is no
     * view.
     */
    fun findViewCached(resource: Int): View? {
        var view = viewCache7[resource]
        if (view == null && getView() != null) {
            view = getView()!!.findViewById(resource)
            if (view != null) viewCache7[resource] = view
        }

        return view
    }

    override fun clearViews() {
        viewCache7.clear()
    }

    companion object {
        /**
         * An empty departure string is left out of the arguments, the same as null, so onCreate
         * takes its no-departure path.
         */
        fun newInstance(destinationSearchResultString: String, departureSearchResultString: String?): Fragment {
            val args = Bundle()
            args.putString("extra_destination_search_result", destinationSearchResultString)
            if (!departureSearchResultString.isNullOrEmpty()) {
                args.putString("extra_departure_search_result", departureSearchResultString)
            }
            val fragment = PlannerFragment()
            return fragment.setArgumentsOnce(args)
        }
    }
}
