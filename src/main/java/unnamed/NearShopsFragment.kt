/*
 * Shows a paged list of shops near the device, loaded again whenever an accurate location fix
 * moves far enough. onLocationChanged accepts such a fix and calls loadPage(1), which starts a
 * shop request for the accepted location. The result comes back through onPageResponse, and
 * handleShopsResponse fills the shared list, posts the response on EventBus and creates or
 * refreshes the adapter. Shop taps from the adapter go to the hosting context, which must
 * implement ShopSelectionListener. The fragment is registered on EventBus only between onResume
 * and onPause.
 */
package unnamed

import org.greenrobot.eventbus.EventBus
import android.content.Context
import android.content.DialogInterface
import android.location.Location
import android.os.Bundle
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.infomobile.TicketShopsResponse
import it.fenvivo.generic.views.NestedSwipeRefreshLayout
import it.fenvivo.generic.views.SmartRecyclerView
import java.util.concurrent.Future
import org.xms.g.maps.model.LatLng

class NearShopsFragment : SwipeRecyclerFragment(), NearTicketShopsAdapter.ShopSelectListener {

    interface ShopSelectionListener {
        fun onShopSelected(shop: StopDetails)
    }

    companion object {
        fun newInstance(): BaseFragment = NearShopsFragment()
    }

    /**
     * Set in onAttach and cleared in onDetach, so taps that arrive after detaching are dropped.
     */
    private var shopListener: ShopSelectionListener? = null

    /**
     * Held while onLocationChanged replaces acceptedLocation and starts loadPage, so those two
     * steps happen together.
     */
    private val lock = Any()
    /**
     * Holds every fix, whatever its accuracy; the page-1 retry dialog reloads from it.
     */
    private var lastLocation: Location? = null
    /**
     * Copy of the last fix that passed the accuracy and distance checks. While it is null,
     * loadPage does nothing.
     */
    private var acceptedLocation: Location? = null

    private var adapter: NearTicketShopsAdapter? = null

    /**
     * Pending request, passed to cancelTask before each new request so that only the latest
     * request stays pending.
     */
    private var shopsRequest: Future<*>? = null
    private var shopsResponse: TicketShopsResponse? = null

    /**
     * The adapter is built on this same list, so it must be changed in place: cleared for page 1
     * and appended to for later pages.
     */
    private val shops = ArrayList<StopDetails>()

    /**
     * Radius of the latest request; loadPage passes it again when it asks for later pages.
     */
    private var searchRadius: Int? = null

    override fun getScreenName() = "Near shops"

    override fun onShopSelected(shop: StopDetails) {
        shopListener?.onShopSelected(shop)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement the listener; otherwise attaching fails with a RuntimeException.
        if (context is NearShopsFragment.ShopSelectionListener) {
            shopListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnNearTicketShopsFragmentInteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onDetach() {
        super.onDetach()
        shopListener = null
    }

    override fun onLocationChanged(location: Location) {
        lastLocation = location

        // Reload only for accurate fixes that moved far enough from the last accepted one
        if (location.hasAccuracy() && location.accuracy < 65f) {
            // Example: with 30 m accuracy, a fix 50 m from the accepted one reloads page 1, while
            // a fix 25 m away only updates lastLocation. The first accurate fix is always
            // accepted.
            if (acceptedLocation == null || (acceptedLocation!!.distanceTo(location) >= 40f)) {
                synchronized(lock) {
                    // Copies the fix so the stored value stays the same even if the caller later
                    // changes the Location object it passed in.
                    acceptedLocation = Location(location)
                    loadPage(1)
                }
            }
        }
    }

    override fun onPause() {
        unregisterEventBus()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        registerEventBus()
    }

    private fun requestShops(lat: Double, lng: Double, page: Int, radius: Int?) {
        cancelShopsRequest()

        searchRadius = radius
        // Keeps the returned Future so that the next request can cancel this one.
        shopsRequest = launchTaskDefault(TicketShopsRequest(appContext!!, lat, lng, radius, page), false)
    }

    fun loadShopsAtPosition(position: LatLng, page: Int, radius: Int?) =
            requestShops(position.latitude, position.longitude, page, radius)

    /**
     * Uses page 1 and no radius by default; the retry dialog relies on these defaults.
     */
    fun loadShopsAtLocation(location: Location,
                            page: Int = 1,
                            radius: Int? = null) =
            requestShops(location.latitude, location.longitude, page, radius)

    /**
     * A successful response updates the list. Unauthorized logs out. An error message is shown in
     * a dialog. A null response or one without a message gives a retry dialog on page 1 and
     * showError on later pages.
     */
    private fun handleShopsResponse(taskTag: String, response: Response?, page: Int) {
        try {
            if ((response != null)) {
                if (response.isSuccess) {
                    shopsResponse = response as TicketShopsResponse

                    EventBus.getDefault().post(shopsResponse)

                    // Read before the finally block, which passes it to the adapter.
                    hasMorePages = shopsResponse!!.hasNext

                    if (page == 1) shops.clear()

                    this@NearShopsFragment.shops.addAll(shopsResponse!!.shops!!)

                    // The first successful response creates and binds the adapter; later ones only
                    // notify it of changes.
                    if (adapter == null) {
                        adapter = NearTicketShopsAdapter(shops, attachedContext!!, this)

                        bindAdapter()
                    } else adapter!!.notifyDataSetChanged()
                    return
                }

                if (response.isUnauthorized) {
                    logout()
                    return
                }

                if (response.hasErrorMessage()) {
                    // Dialogs need a started, attached context, so the message is dropped
                    // otherwise.
                    if (isAttachedAndStarted) {
                        DialogHelper.showAppMessageText(attachedContext!!,
                                response.errorMessage!!)
                    }
                    return
                }
            }
            if (page == 1) {
                if (isAttachedAndStarted) {
                    // Retry reloads the same page at the latest raw fix, without the previous
                    // radius.
                    DialogHelper.showAppMessageWithListener(attachedContext!!, R.string.connection_error_please_retry, true) { _: DialogInterface, _: Int ->
                        loadShopsAtLocation(lastLocation!!, page)
                    }
                }
            } else showError(true, taskTag, page)
        } finally {
            // Runs after every path, including the early returns, so the spinner always stops.
            hideLoading()
            adapter?.updateNextPageAvailable(hasMorePages)
        }
    }

    private fun registerEventBus() {
        try {
            EventBus.getDefault().register(this)
        } catch (ex: Exception) {
            Logger.logException(ex)
        }
    }

    private fun unregisterEventBus() {
        try {
            EventBus.getDefault().unregister(this)
        } catch (ex: Exception) {
            Logger.logException(ex)
        }
    }

    override fun onPageResponse(taskTag: String, response: Response?, page: Int) {
        super.onPageResponse(taskTag, response, page)

        // Only this tag is handled here; all other tags reach only the superclass.
        when (taskTag) {
            "QUh5Bg" -> {
                handleShopsResponse(taskTag, response, page)
            }
        }
    }

    override fun isDataLoaded() = false

    override fun onTaskStarted(taskTag: String) {
        // The default loading indicator is skipped while a pull-to-refresh is already showing
        // progress.
        if (taskTag == "QUh5Bg" && !isRefreshing) {
            showLoadingDefault()
        }
    }

    override fun retryTask(taskTag: String, page: Int) {
    }

    override fun stopLoading() {}

    override fun getLayoutId(): Int = R.layout.fragment_base_list

    override fun getSnackbarParent(): CoordinatorLayout = getViewById(ViewIds.coordinator) as CoordinatorLayout

    override fun isSwipeToDeleteEnabled(): Boolean = false

    fun isOptionEnabled(): Boolean? = null

    override fun isSwipeable(position: Int) = false

    override fun isRefreshEnabled() = false

    override fun getEmptyLayoutId(): Int = R.layout.layout_no_near_shops

    override fun getSmartRecyclerView(): SmartRecyclerView? = getViewById(ViewIds.recyclerView) as SmartRecyclerView?

    override fun getSwipeRefreshLayout(): SwipeRefreshLayout? = getViewById(ViewIds.swipeRefreshLayout) as NestedSwipeRefreshLayout?

    override fun getAdapter(): RecyclerView.Adapter<*>? = adapter

    override fun loadPage(page: Int) {
        // Does nothing until an accurate fix has been accepted.
        if (acceptedLocation != null) {
            loadShopsAtLocation(acceptedLocation!!, page, searchRadius)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        clearViewCache()
    }

    /**
     * Also called from requestShops, which cancels the previous request before it starts a new
     * one.
     */
    private fun cancelShopsRequest() {
        cancelTask(shopsRequest)
    }
}
