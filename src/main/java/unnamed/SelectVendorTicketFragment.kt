/*
 * List screen that loads vendors page by page and reports the vendor the user taps to the host
 * activity. loadPage calls reloadVendors, which cancels any pending request and starts
 * VendorsRequestTask. Its result returns to onTaskFinished under tag "rZogx5", and
 * handleVendorsResponse fills the vendors list. The adapter is created on the first successful
 * response and holds that same list, so later pages need only a change notification. The host must
 * implement OnVendorSelectedListener, or onAttach throws.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.smarticket.AgenciesResponse
import it.fenvivo.generic.views.NestedSwipeRefreshLayout
import it.fenvivo.generic.views.SmartRecyclerView
import java.util.concurrent.Future

class SelectVendorTicketFragment : BaseFragment2(), VendorListAdapter.VendorClickListener {

    interface OnVendorSelectedListener {
        fun onVendorSelected(vendor: Vendor?)
    }

    var listener: OnVendorSelectedListener? = null
    var adapter: VendorListAdapter? = null
    var loadFuture: Future<*>? = null
    /**
     * Shared with the adapter by reference; cleared only when page 1 arrives, otherwise each page
     * is appended.
     */
    val vendors: ArrayList<Vendor> = ArrayList()

    override fun onTaskFinished(taskTag: String, response: Response?, page: Int) {
        super.onTaskFinished(taskTag, response, page)

        when (taskTag) {
            "rZogx5" -> handleVendorsResponse(taskTag, response, page)
        }
    }

    /**
     * On a failure under the vendors tag, shows the default loading indicator unless loading is
     * already on.
     */
    fun onTaskFailed(taskTag: String) {

        when (taskTag) {
            "rZogx5" -> {
                if (!getLoading()) {
                    showLoadingDefault()
                }
            }
        }
    }

    override fun onVendorSelected(vendor: Vendor) {
        listener?.onVendorSelected(vendor)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host activity itself becomes the listener; any other host makes attachment fail with
        // a RuntimeException.
        if (context is OnVendorSelectedListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnSelectVendorForTicketFragmentInteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)
    }

    override fun onDetach() {
        // Cleared on detach so the fragment keeps no reference to the activity it has left.
        listener = null
        super.onDetach()
    }

    override fun onResume() {
        super.onResume()

        activity?.setTitle(R.string.vendors)

        DialogHelper.setAccessibleTitle(
            activity, getString(R.string.vendors)
        )
    }

    private fun reloadVendors(page: Int) {
        // Cancels the previous load first, so loadFuture always tracks only the latest request.
        cancelPendingRequest()

        loadFuture = launchTaskDefault(
            task = VendorsRequestTask(appContext!!, page),
            retryOnNoConnection = true
        )
    }

    /**
     * Invoked on response to the vendors request
     *
     * @param taskTag The request tag
     * @param response The outcome of execution
     * @param page The requested page
     */
    private fun handleVendorsResponse(
        taskTag: String,
        response: Response?,
        page: Int,
    ) {
        try {
            if (response?.isSuccess() == true) {
                // A successful response is cast to AgenciesResponse; a different type throws here,
                // and the finally block still stops loading.
                response as AgenciesResponse

                setHasMorePages(response.hasNext)
                // Page 1 replaces the list, while page 2 and later pages append to it.
                if (page == 1) {
                    this.vendors.clear()
                }

                if (response.agencies != null) {
                    this.vendors.addAll(
                        response.agencies!!
                    )
                }

                // The first success creates and binds the adapter; later successes only notify it,
                // because it already holds this.vendors.
                if (adapter == null) {
                    adapter = VendorListAdapter(
                        attachedContext!!,
                        this.vendors,
                        this,
                    )
                    bindAdapter()
                } else {
                    adapter?.notifyDataSetChanged()
                }
            } else if (response?.isUnauthorized() == true) {
                // An unauthorized response logs the user out instead of showing an error.
                logout()
            } else if (response?.hasErrorMessage() == true) {
                // The dialog needs an attached context, so it is skipped once the fragment is no
                // longer added.
                if (isAdded) {
                    DialogHelper.showAppMessageText(
                        attachedContext!!,
                        response.errorMessage!!
                    )
                }
            } else {
                // Any other outcome, including a null response, is passed to showError with the
                // tag and page.
                showError(true, taskTag, page)
            }
        } finally {
            // Stops the loading indicator on every branch, even when a cast or !! throws.
            stopLoading()
        }
    }

    private fun cancelPendingRequest() {
        cancelTask(loadFuture)
    }

    companion object {
        fun createFragment(): Fragment {
            return SelectVendorTicketFragment()
        }
    }

    fun onTaskStarted(taskTag: String, page: Int) {}

    fun initViews() {}

    override fun loadPage(page: Int) {
        reloadVendors(page)
    }

    override fun getSnackbarParent(): CoordinatorLayout? = requireView().findViewById(ViewIds.coordinator)

    override fun getFlag(): Boolean = false

    override fun getAdapter(): RecyclerView.Adapter<*>? = this.adapter

    override val emptyLayoutId: Int get() = R.layout.layout_no_vendors

    override val layoutId: Int get() = R.layout.fragment_base_list

    override val smartRecyclerView: SmartRecyclerView? get() = view?.findViewById(ViewIds.recyclerView)

    override val swipeRefreshLayout: SwipeRefreshLayout? get() = view?.findViewById<NestedSwipeRefreshLayout>(ViewIds.swipeRefreshLayout)

    override fun getScreenName(): String = "select_vendor_ticket"

    override fun isSwipeable(position: Int): Boolean = false

    override fun isSwipeToDeleteEnabled(): Boolean = false

    override fun isRefreshEnabled(): Boolean = true

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun isDataLoaded(): Boolean {
        return false
    }
}
