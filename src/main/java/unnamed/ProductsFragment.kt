/*
 * Shows the purchasable products in a swipe-to-refresh list built on SwipeRecyclerFragment, and
 * passes search and product taps on to the host activity. Loading goes through loadProducts, which
 * launches a ProductsRequest. The base class then calls onPageResponse with the request's tag, and
 * handleProductsResponse turns the reply into a new adapter, a logout, a message or an error
 * state. The host is held as the listener from onAttach to onDetach, and taps outside that span
 * are ignored. Most of the remaining overrides are fixed settings for the base class.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.smarticket.ProductsResponse
import it.fenvivo.generic.views.NestedSwipeRefreshLayout
import it.fenvivo.generic.views.SmartRecyclerView
import java.util.concurrent.Future
import unnamed.ProductListAdapter as ProductsAdapter

class ProductsFragment : SwipeRecyclerFragment(), View.OnClickListener,
    ProductsAdapter.ProductClickListener {
    /**
     * Set in onAttach and cleared in onDetach. Callers check it for null before each use.
     */
    private var listener: ProductsFragmentListener? = null
    private var pendingRequest: Future<*>? = null
    /**
     * Stays null until the first successful response, and each later success replaces it.
     * getAdapter hands this value to the base class.
     */
    private var adapter: ProductsAdapter? = null

    /**
     * Interface for communicating with the host activity.
     */
    interface ProductsFragmentListener {
        fun onSearchClicked()
        fun onProductClicked(product: Product)
    }

    override fun onPageResponse(taskTag: String, response: Response?, page: Int) {
        // The base class handles the response first. Then only this screen's products tag is
        // routed to handleProductsResponse, and other tags are ignored.
        super.onPageResponse(taskTag, response, page)
        when (taskTag) {
            "O6x7" -> {
                handleProductsResponse(taskTag, response, page)
            }
        }
    }

    override fun retryTask(taskTag: String, page: Int) {
        // A retry for the products tag reloads the whole list, whatever page is passed.
        super.retryTask(taskTag, page)
        when (taskTag) {
            "O6x7" -> {
                loadProducts()
            }
        }
    }

    fun onTaskRequested(taskTag: String, page: Int) {
        when (taskTag) {
            "ProductsFragment" -> {
                loadProducts()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Attaching to a host that does not implement ProductsFragmentListener fails at once, so
        // every later listener call can rely on the type.
        if (context !is ProductsFragmentListener)
            throw RuntimeException("$context must implement OnFragmentInteractionListener")

        listener = context
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val search: ConstraintLayout = requireView().findViewById(ViewIds.layout_search)

        // The search row is shown only when the session uses trip-based tickets. Its click
        // listener is set either way.
        if (AppSession.getInstance().isTripBasedTickets)
            search.visibility = View.VISIBLE
        else
            search.visibility = View.GONE

        search.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // The title is set again on each resume, because another screen may have changed it.
        activity?.setTitle(R.string.buy)
        DialogHelper.setAccessibleTitleRes(activity, R.string.buy)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun getScreenName(): String {
        return "Lista_prodotti"
    }

    override fun isRefreshEnabled(): Boolean {
        return true
    }

    override fun isDataLoaded(): Boolean {
        return false
    }

    override fun isSwipeToDeleteEnabled(): Boolean {
        return false
    }

    override fun isSwipeable(position: Int): Boolean {
        return false
    }

    override fun getFlag(): Boolean {
        return false
    }

    override fun shouldShowDivider(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_products
    }

    override fun getSwipeRefreshLayout(): SwipeRefreshLayout? {
        return view?.findViewById<NestedSwipeRefreshLayout>(ViewIds.swipe_refresh_layout)
    }

    override fun getSmartRecyclerView(): SmartRecyclerView? {
        return view?.findViewById(ViewIds.recycler_view)
    }

    override fun getAdapter(): RecyclerView.Adapter<*>? {
        return adapter
    }

    override fun getEmptyLayoutId(): Int {
        return R.layout.layout_no_products
    }

    override fun getSnackbarParent(): CoordinatorLayout? {
        // Assumes the view exists, so this throws if it is called before onViewCreated or after
        // the view is destroyed.
        return view!!.findViewById(ViewIds.coordinator)
    }

    override fun stopLoading() {
        cancelRequest()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.layout_search -> if (listener != null) {
                listener!!.onSearchClicked()
            }

            else -> {
            }
        }
    }

    override fun onProductSelected(product: Product) {
        if (listener != null) {
            listener!!.onProductClicked(product)
        }
    }

    override fun loadPage(page: Int) {
        loadProducts()
    }

    fun loadProducts() {
        // Any tracked request is cancelled before a new one starts, so a slow old reply cannot
        // arrive after a newer one.
        cancelRequest()
        // Requires the fragment to be attached, because appContext is asserted non-null.
        launchTaskDefault(ProductsRequest(appContext!!), true)
    }

    fun cancelRequest() {
        cancelTask(pendingRequest)
    }

    /**
     * The checks run in a fixed order: success shows the products, unauthorized logs out, a server
     * message is shown in a dialog, and anything else, including a null response, shows the
     * retryable error for this tag and page.
     */
    fun handleProductsResponse(taskTag: String, response: Response?, page: Int) {
        try {
            if (response != null && response.isSuccess) {
                // A successful reply must be a ProductsResponse with non-null products, or this
                // line throws. The finally block still hides the refresh indicator.
                val products = (response as ProductsResponse).products!!
                adapter = ProductsAdapter(attachedContext!!, products, this)
                bindAdapter()
                return
            }
            if (response != null && response.isUnauthorized) {
                logout()
                return
            }
            if (response != null && response.hasErrorMessage()) {
                // The message is shown only while the fragment is attached and started. The method
                // returns either way.
                if (isAttachedAndStarted) {
                    DialogHelper.showAppMessageText(
                        attachedContext!!,
                        response.errorMessage!!
                    )
                }
                return
            }
            showError(true, taskTag, page)
        } finally {
            // Runs on every path, including the early returns and any exception, so the refresh
            // spinner never stays visible.
            hideRefreshIndicator()
        }
    }

    companion object {
        /**
         * Returns a new default instance of [ProductsFragment].
         */
        fun newInstance(): Fragment {
            val args = Bundle()
            return ProductsFragment().withArguments(args)
        }
    }
}
