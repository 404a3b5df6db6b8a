/*
 * Shows a list of stops as a child of a bottom sheet and forwards the tapped stop to the parent
 * sheet. Stops come from the arguments as JSON, from a nearby-stops request made on the first
 * location update, or from a StopsResponse passed to the subscriber method. Each fresh list
 * replaces the recycler view's adapter. The parent has to be bound through bindFragment and
 * implement StopSelectionListener. onCreateView only builds the adapter from the argument stops,
 * and onResume attaches whichever adapter exists.
 */
package unnamed

import org.greenrobot.eventbus.Subscribe
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import biz.zetesis.busfinderdroid.R
import com.google.gson.reflect.TypeToken
import it.fenvivo.generic.model.infomobile.Stop
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.infomobile.StopsResponse
import it.fenvivo.generic.views.NpaLinearLayoutManager
import it.fenvivo.generic.views.SmartRecyclerView
import java.util.ArrayList
import java.util.concurrent.Future

class StopListFragment : BaseViewCacheFragment(), StopListAdapter.OnStopClickListener, View.OnClickListener {

    /**
     * Set only in bindFragment; clicks made before binding are dropped.
     */
    private var listener: StopSelectionListener? = null
    /**
     * Null until the arguments, a response or an event supply a list.
     */
    private var stops: ArrayList<Stop>? = null
    private var stopsAdapter: StopListAdapter? = null
    private var locationFuture: Future<*>? = null
    /**
     * Makes only the first location fix start a request; a retry of TAG_STOPS clears it.
     */
    private var locationRequested = false
    private var parentFragment: BaseBottomSheet? = null
    private var haveToRequestStops = false

    interface StopSelectionListener : BaseLocationFragment.FragmentHostListener {

        fun onStopSelected(stop: Stop)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.apply {
            // KEY_STOPS is present only when newInstance received a non-null list.
            if (containsKey(KEY_STOPS)) {
                val json = requireArguments().getString(KEY_STOPS)
                // The TypeToken carries the generic type ArrayList<Stop> to the parser, which a
                // plain class literal would lose through erasure.
                val typeToken = object : TypeToken<ArrayList<Stop>>() {}.type

                stops = JsonUtils.fromJson(json!!, typeToken)
            }

            haveToRequestStops = getBoolean(KEY_HAVE_TO_REQUEST_STOPS, false)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_tracker_stop_list, container, false)

        val lm = NpaLinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }

        view.findViewById<SmartRecyclerView>(ViewIds.stopList).apply {
            recyclerView.layoutManager = lm
        }

        // Built once, from the argument stops only; without them the adapter waits for a response,
        // and it is attached in onResume rather than here.
        if (stopsAdapter == null) {
            stops?.let {
                stopsAdapter = StopListAdapter(requireContext(), it, this)
            }
        }

        return view
    }

    override fun onLocationChanged(location: Location) {
        super.onLocationChanged(location)

        // The first update requests page 1 near that location; later fixes are ignored until
        // onRetry resets the flag.
        if (!locationRequested) {
            synchronized(locationRequested) {
                if (!locationRequested) {
                    locationRequested = true

                    fetchStopsNear(location, 1)
                }
            }
        }
    }

    fun fetchStopsNear(location: Location, page: Int) {
        // Any earlier nearby-stops request is cancelled, so only the newest location's results are
        // awaited.
        cancelRequests()

        // The task is built in a lambda, and the callback passes each connectivity state, with the
        // page, to showNoConnection.
        locationFuture = launch({
            NearbyStopsTask(location.latitude, location.longitude, getAppContext()!!, page)
        }, true) { taskTag, isRunning ->
            showNoConnection(taskTag, isRunning, page)
        }
    }

    override fun cancelRequests() {
        cancelFuture(locationFuture)
    }

    fun handleStopsResponse(taskTag: String, response: Response?, page: Int) {
        try {
            when {
                response != null -> {
                    when {
                        response.isSuccess() -> {
                            // refreshList
                            stops = (response as StopsResponse).stops
                            // Every successful response builds a new adapter and sets it at once;
                            // the list in the response is assumed non-null.
                            stopsAdapter = StopListAdapter(requireContext(), stops!!, this)
                            requireView().findViewById<SmartRecyclerView>(ViewIds.stopList).recyclerView.adapter = stopsAdapter

                            if (!stops.isNullOrEmpty()) {
                                hideProgress()
                            }
                        }

                        response.isUnauthorized() -> {
                            // An unauthorized response logs out through the host listener instead
                            // of showing an error.
                            getInteractionListener()?.logout()
                        }

                        response.hasErrorMessage() -> {
                            if (isAdded) {
                                DialogHelper.showAppMessageText(requireContext(), response.errorMessage!!)
                            }
                        }

                        else -> {
                            showConnectionError(true, taskTag, page)
                        }
                    }
                }

                else -> {
                    showConnectionError(true, taskTag, page)
                }
            }
        } finally {
            // Runs on every outcome, including an exception, so the progress never stays visible
            // after a response.
            hideProgress()
        }
    }

    fun onUpdateEmpty() {
    }

    override val progressBar: ContentLoadingProgressBar?
        get() = view?.findViewById(ViewIds.progressBar)

    override val snackbarAnchor: CoordinatorLayout
        get() = requireView().findViewById(ViewIds.coordinator)

    override fun getFlag(): Boolean? = null

    override fun onClick(v: View?) {
    }

    override fun onRetry(taskTag: String, page: Int) {
        when (taskTag) {
            // A retry only clears the flag; the request itself starts again on the next location
            // update.
            TAG_STOPS -> locationRequested = false
        }
    }

    fun onTaskProgress(taskTag: String, page: Int) {

    }

    override fun onTaskFinished(taskTag: String, response: Response?, page: Int) {
        super.onTaskFinished(taskTag, response, page)

        when (taskTag) {
            TAG_STOPS -> handleStopsResponse(taskTag, response, page)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun allowsBack() = true

    override fun bindFragment(fragment: BaseBottomSheet) {
        parentFragment = fragment

        if (fragment is StopSelectionListener) {
            listener = fragment
        } else {
            // Binding fails at once if the parent cannot receive stop selections.
            throw RuntimeException("Parent fragment has to implement child interface!!")
        }
    }

    override fun onResume() {
        super.onResume()

        parentFragment?.apply {
            // Tells the parent sheet which child is shown, using the class's simple name.
            onChildTagChanged(TAG)
        }

        stopsAdapter?.apply {
            // Reattaches the adapter built in onCreateView or from a response, which a recreated
            // view would otherwise lack.
            requireView().findViewById<SmartRecyclerView>(ViewIds.stopList).recyclerView.adapter = this
        }

        if (!stops.isNullOrEmpty()) {
            hideProgress()
        }
    }

    @Subscribe
    fun onStopsResponse(stopsResponse: StopsResponse?) {
        if (stopsResponse == null) {
            return
        }

        stops = stopsResponse.stops
        stopsAdapter = StopListAdapter(requireContext(), stops!!, this)
        requireView().findViewById<SmartRecyclerView>(ViewIds.stopList).recyclerView.adapter = stopsAdapter

        if (!stops.isNullOrEmpty()) {
            hideProgress()
        }
    }

    override fun onStopClicked(stop: Stop) {
        listener?.onStopSelected(stop)
    }

    companion object {

        val TAG: String = StopListFragment::class.java.simpleName
        const val TAG_STOPS = "7ns1rE"
        const val KEY_STOPS = "key_stops"
        private const val KEY_HAVE_TO_REQUEST_STOPS = "key_have_to_request_stops"

        /**
         * A null list leaves KEY_STOPS out, so the stops stay null until a request or an event
         * supplies them.
         */
        fun newInstance(stops: ArrayList<Stop>?, havetoRequestStops: Boolean): StopListFragment {
            val bundle = Bundle().apply {
                stops?.let {
                    putString(KEY_STOPS, JsonUtils.toJson(stops))
                }

                putBoolean(KEY_HAVE_TO_REQUEST_STOPS, havetoRequestStops)
            }

            return StopListFragment().apply {
                arguments = bundle
            }
        }
    }
}
