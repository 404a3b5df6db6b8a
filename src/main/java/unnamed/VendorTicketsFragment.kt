/*
 * Shows a paged list of one vendor's products inside the list handling of BaseFragment2. The
 * vendor is decoded from JSON in the fragment arguments. The base class calls loadPage, which
 * cancels any pending request and launches a products request. The result comes back through
 * onTaskFinished under the request's tag, and handleResponse fills the shared products list that
 * the adapter reads. The host activity must implement Listener to receive product taps and the
 * find-route button. The options menu offers dialing or emailing the vendor when those fields are
 * set.
 */
package unnamed

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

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

import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.Future
import unnamed.ProductListAdapter as ProductsAdapter

class VendorTicketsFragment : BaseFragment2(), ProductsAdapter.ProductClickListener, View.OnClickListener {

    /**
     * The hosting activity must implement this; onAttach throws otherwise, and onDetach drops the
     * reference.
     */
    interface Listener {
        fun onProductClick(product: Product)
        fun onFindRouteClick(vendor: Vendor)
    }

    companion object {
        /**
         * The vendor travels as JSON under "param_vendor", and onCreate decodes it from the same
         * key.
         */
        fun newInstance(vendor: Vendor): Fragment {
            val fragment = VendorTicketsFragment()
            return fragment.setArgumentsOnce(Bundle().apply {
                putString("param_vendor", JsonUtils.toJson(vendor))
            })
        }
    }

    private lateinit var vendor: Vendor
    private var listener: Listener? = null

    /**
     * One list instance is handed to the adapter when it is created, so later pages are appended
     * in place and announced with notifyDataSetChanged.
     */
    private val products = ArrayList<Product>()
    private var adapter: ProductsAdapter? = null

    /**
     * Keeps the last launched products task so that the next load can cancel it before starting.
     */
    private var pendingTask: Future<*>? = null

    /**
     * Maps view ids to views found in the current hierarchy. It is cleared in onDestroyView, so
     * views from a destroyed hierarchy are not returned after the view is recreated.
     */
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun getScreenName(): String = "vendor_tickets"

    override fun getSnackbarParent(): CoordinatorLayout? {
        return getViewById(ViewIds.coordinator) as CoordinatorLayout
    }

    override val smartRecyclerView: SmartRecyclerView? get() {
        return getViewById(ViewIds.recycler_view) as SmartRecyclerView?
    }

    override fun getAdapter(): RecyclerView.Adapter<*>? {
        return adapter
    }

    override val layoutId: Int
        get() = R.layout.fragment_vendor_tickets

    override val emptyLayoutId: Int
        get() = R.layout.layout_no_products

    override fun isRefreshEnabled(): Boolean {
        return true
    }

    override val swipeRefreshLayout: SwipeRefreshLayout? get() {
        return getViewById(ViewIds.swipe_refresh) as NestedSwipeRefreshLayout?
    }

    fun onListReset() {
        //nothing to do
    }

    override fun isSwipeable(position: Int): Boolean {
        return false
    }

    override fun isSwipeToDeleteEnabled(): Boolean {
        return false
    }

    override val shouldShowDivider: Boolean get() {
        return false
    }

    override fun getFlag(): Boolean {
        return false
    }

    /**
     * The page number flows through to handleResponse, where page 1 replaces the list and later
     * pages append to it.
     */
    override fun loadPage(page: Int) {
        loadProducts(page)
    }

    override fun onProductSelected(product: Product) {
        listener?.onProductClick(product)
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Raises the find-route panel to elevation 30 and routes its clicks to onClick, which
        // forwards only that view's id to the listener.
        androidx.core.view.ViewCompat.setElevation(getViewById(ViewIds.layout_find_route) as ConstraintLayout, 30f)
        (getViewById(ViewIds.layout_find_route) as ConstraintLayout).setOnClickListener(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Listener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnVendorTicketsFragmentInteractionListener")
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.layout_find_route) {
            listener?.onFindRouteClick(vendor)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)

        // Without the vendor argument the fragment cannot work, so creation fails at once.
        if (!hasAllArguments("param_vendor")) {
            throw RuntimeException("Missing parameter!!")
        }

        val json = requireArguments().getString("param_vendor")!!
        vendor = JsonUtils.fromJson(json, Vendor::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_vendor_tickets, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Throws if the vendor has no name, since the title is set with !!.
        activity?.setTitle(vendor.name!!)
        DialogHelper.setAccessibleTitle(activity, vendor.name!!)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Looks in the cache first and falls back to findViewById on the current view. Only non-null
     * results are stored, so an id that is not found is searched again on the next call. Returns
     * null while there is no view.
     */
    private fun getCachedView(id: Int): View? {
        var v = viewCache[id]
        if (null == v) {
            val view = view
            if (view != null) {
                v = view.findViewById(id)
                if (null != v) {
                    viewCache[id] = v
                }
            }
        }
        return v
    }

    override fun isDataLoaded(): Boolean {
        return false
    }

    override fun onTaskFinished(taskTag: String, response: Response?, page: Int) {
        super.onTaskFinished(taskTag, response, page)
        // Only the products request is handled here; other tags are left to the base class.
        if ("O6x7" == taskTag) {
            handleResponse(taskTag, response, page)
        }
    }

    fun onTaskPageEnd(taskTag: String, page: Int) {
        //nothing to do
    }

    fun onTaskFailed(taskTag: String) {
        // Shows the default loading state for a failed products request only when loading is not
        // already shown.
        if ("O6x7" == taskTag && !getLoading()) {
            showLoadingDefault()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        inflater.inflate(R.menu.menu_vendor_contacts, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        // Each contact action appears only when the matching vendor field is non-empty, so the
        // handlers below always have a value to use.
        menu.findItem(R.id.mm_phone).isVisible = !vendor.phone.isNullOrEmpty()
        menu.findItem(R.id.mm_mail).isVisible = !vendor.email.isNullOrEmpty()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.mm_mail -> {
                val context = context
                if (null != context) {
                    try {
                        // Opens a chooser for a mailto intent with a support-request subject. A
                        // missing mail app is only printed, not reported to the user.
                        val to = Uri.fromParts("mailto", vendor.email, null)
                        val email = Intent(Intent.ACTION_SENDTO, to)
                        email.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.support_request))
                        context.startActivity(
                            Intent.createChooser(
                                email,
                                context.getString(R.string.send_with)
                            )
                        )
                    } catch (anfe: ActivityNotFoundException) {
                        anfe.printStackTrace()
                    }
                }
            }
            R.id.mm_phone -> {
                val intent = Intent(Intent.ACTION_DIAL)
                // ACTION_DIAL fills in the dialer without placing the call.
                intent.data = Uri.parse("tel:" + vendor.phone)
                try {
                    startActivity(intent)
                } catch (anfe: ActivityNotFoundException) {
                    anfe.printStackTrace()
                }
            }
        }

        // Returns the superclass result even for the items handled above.
        return super.onOptionsItemSelected(item)
    }

    private fun loadProducts(page: Int) {
        cancelTask()
        pendingTask = launchTaskDefault(
            ProductsRequest(
                appContext!!, vendorAgencyId = vendor.code, page = page
            ), true
        )
    }

    private fun cancelTask() {
        cancelTask(pendingTask)
    }

    /**
     * A null response shows an error. A success sets hasMorePages from hasNext and appends the
     * items; for example, page 1 with 20 items and then page 2 with 20 leaves 40. The adapter is
     * created and bound on the first success and only refreshed afterwards. An unauthorized
     * response logs out. Any other failure shows its message if the fragment is added, or a
     * generic error otherwise. The finally block hides loading on every branch, even if the cast
     * throws.
     */
    private fun handleResponse(taskTag: String, response: Response?, page: Int) {
        try {
            if (null == response) {
                showError(true, taskTag, page)
            } else if (response.isSuccess) {
                val productsResponse = response as ProductsResponse
                setHasMorePages(productsResponse.hasNext)
                if (1 == page) {
                    products.clear()
                }
                val items = productsResponse.products
                if (null != items) {
                    products.addAll(items)
                }
                if (null == adapter) {
                    adapter = ProductsAdapter(attachedContext!!, products, this)
                    bindAdapter()
                } else {
                    adapter!!.notifyDataSetChanged()
                }
            } else if (response.isUnauthorized) {
                logout()
            } else {
                if (response.hasErrorMessage()) {
                    if (isAdded) {
                        DialogHelper.showAppMessageText(attachedContext!!, response.errorMessage!!)
                    }
                } else {
                    showError(true, taskTag, page)
                }
            }
        } finally {
            hideLoading()
        }
    }
}
