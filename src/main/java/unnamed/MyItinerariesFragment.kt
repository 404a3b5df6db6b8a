/*
 * Shows a non-paged list of trips fetched by a single request tagged "afo5" and forwards user
 * actions to the host activity. A load cancels any earlier task and launches the request; the
 * response either replaces the adapter with a new PathAdapter, shows the server's error message in
 * a dialog, or shows the error view, and the loading indicator is hidden in every case. The host
 * must implement OnMyItinerariesInteractionListener: it is stored in onAttach and cleared in
 * onDetach, and trip taps and the crowd-report button go to it. Swipe actions and paging are off;
 * pull-to-refresh is on.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.infomobile.TripsFroCrowdingResponse
import it.fenvivo.generic.views.NestedSwipeRefreshLayout
import it.fenvivo.generic.views.SmartRecyclerView
import java.util.concurrent.Future

/**
 * A simple [Fragment] subclass.
 * Use the [MyItinerariesFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class MyItinerariesFragment : SwipeRecyclerFragment(), View.OnClickListener, PathAdapter.OnTripSelectedListener {
    private var listener: OnMyItinerariesInteractionListener? = null
    private var adapter: PathAdapter? = null

    private var loadTask: Future<*>? = null

    fun takeAppContext(): Boolean {
        return true
    }

    /**
     * Only the trips request shows the loading indicator; tasks with other tags are ignored here.
     */
    override fun onTaskStarted(taskTag: String) {
        when (taskTag) {
            "afo5" -> {
                showLoadingDefault(true)
            }
        }
    }


    override fun onPageResponse(taskTag: String, response: Response?, page: Int) {
        when (taskTag) {
            "afo5" -> {
                onTripsResponse(taskTag, response, page)
            }
        }
    }

    /**
     * The finally block hides the loading indicator on all three paths, including the early
     * returns after success or an error message; a null response, or a failure without a message,
     * ends in showError.
     */
    private fun onTripsResponse(taskTag: String, response: Response?, page: Int) {
        try {
            if (null != response) {
                if (response.isSuccess()) {
                    val tripsResponse = response as TripsFroCrowdingResponse
                    // A null trip list becomes an empty one, so a successful response always
                    // installs an adapter and isDataLoaded turns true even with no trips.
                    adapter = PathAdapter(attachedContext!!,
                            tripsResponse.trips ?: ArrayList(),
                            this)
                    bindAdapter()
                    return
                }
                if (response.hasErrorMessage()) {
                    // The dialog is shown only while the fragment is added; either way the error
                    // view is skipped once there is a message.
                    if (isAdded) {
                        DialogHelper.showAppMessageText(attachedContext!!, response.errorMessage!!)
                    }
                    return
                }
            }
            showError(true, taskTag, page)
        } finally {
            hideLoading()
        }
    }

    override fun onTripSelected(trip: ItineraryLeg2) {
        listener?.onTripSelected(trip)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a context that does not implement the listener throws, so the stored
        // listener is only ever the host.
        if (context is OnMyItinerariesInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnMyItinerariesFragmentInteractionListener")
        }
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_signal_crowd -> {
                listener?.onSignalCrowdClicked()
            }
        }
    }

    override fun onDetach() {
        // Clearing the listener makes later taps no-ops through the safe calls.
        listener = null
        super.onDetach()
    }

    override fun shouldShowDivider(): Boolean {
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The layout must contain btn_signal_crowd, because the lookup result is used without a
        // null check.
        requireView().findViewById<AppCompatButton>(R.id.btn_signal_crowd).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        DialogHelper.setAccessibleTitleRes(activity, R.string.section_itineraries)
    }

    override fun isPagingEnabled(): Boolean {
        return false
    }


    /**
     * The page number is ignored: paging is disabled, so every load fetches the whole trip list
     * again.
     */
    override fun loadPage(page: Int) {
        loadTrips()
    }


    private fun loadTrips() {
        // Cancelling first leaves loadTask pointing only at the newest request.
        cancelLoad()
        loadTask = launchTaskDefault(TripsForCrowdingRequest(appContext!!), true)
    }

    override fun stopLoading() {

    }

    override fun retryTask(taskTag: String, page: Int) {

    }


    override fun getSnackbarParent(): CoordinatorLayout {
        return requireView().findViewById(R.id.coordinator)
    }

    override fun isSwipeable(position: Int): Boolean {
        return false
    }

    override fun isSwipeToDeleteEnabled(): Boolean {
        return false
    }

    override fun getScreenName(): String {
        return "miei_viaggi"
    }

    override fun getAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder>? {
        return adapter
    }

    override fun getEmptyLayoutId(): Int {
        return R.layout.layout_no_itineraries_of_mine
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_itineraries
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun cancelLoad() {
        cancelTask(loadTask)
    }

    override fun getSmartRecyclerView(): SmartRecyclerView? {
        return view?.findViewById(R.id.vItinerariesRecyclerView)
    }

    override fun getSwipeRefreshLayout(): SwipeRefreshLayout? {
        return view?.findViewById<NestedSwipeRefreshLayout>(R.id.vSwipeRefreshLayout)
    }

    /**
     * Data counts as loaded once any successful response has built an adapter.
     */
    override fun isDataLoaded(): Boolean = adapter != null

    override fun isRefreshEnabled(): Boolean {
        return true
    }


    interface OnMyItinerariesInteractionListener {
        fun onTripSelected(trip: ItineraryLeg2)
        fun onSignalCrowdClicked()
    }

    companion object {
        fun newInstance(): Fragment {
            val fragment = MyItinerariesFragment()
            return fragment
        }

    }
}
