/*
 * Shows the user's purchased tickets in a two-tab ViewPager, where tab 0 holds pending purchases
 * and tab 1 holds expired ones. Each resume disables the fab and calls requestTickets, which
 * cancels any running request and launches a PurchasesTask. Results come back through
 * onTaskFinished, which routes them by tag. handlePurchasesResponse keeps the returned list,
 * switches between the pager, the login-required view and the no-tickets view, then posts a
 * PlannerState as a sticky EventBus event. The loaded flag is cleared on every request and set
 * again only when a response is finalized, and onTaskStarted uses it to decide whether to show the
 * loader.
 */
package unnamed

import org.greenrobot.eventbus.EventBus
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import biz.zetesis.busfinderdroid.R
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.tabs.TabLayout
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.smarticket.PurchasesResponse
import it.fenvivo.generic.views.SwipeRefreshViewPagerLayout
import java.util.concurrent.Future
import androidx.appcompat.app.AppCompatActivity
import unnamed.PurchasesEvent as PlannerState

/**
 * The host context must implement OnPurchasesFragmentInteractionListener, or onAttach throws.
 */
class PurchasesFragment2 : BaseLocationFragment(), SwipeRefreshLayout.OnRefreshListener, ViewPager.OnPageChangeListener {

    /**
     * Holds the pending purchases from the last response with flag false; null means never
     * fetched, which is what onPageSelected checks.
     */
    var tickets: ArrayList<Purchase>? = null
    /**
     * Holds the completed purchases from the last response with flag true.
     */
    var expiredTickets: ArrayList<Purchase>? = null
    var pagerAdapter: PurchasesPagerAdapter? = null
    var listener: OnPurchasesFragmentInteractionListener? = null
    /**
     * Handle of the running tickets task; requestTickets and stopLoading cancel it, so at most one
     * is tracked.
     */
    var ticketsRequest: Future<*>? = null
    var loaded = false
    var purchasesEvent: PlannerState? = null

    override fun shouldRegisterLocation(): Boolean? = false

    fun onFabClick(view: View) {
        listener?.onBuyRequested()
    }

    fun onAccountButtonClick(view: View) {
        listener?.onAccountRequested()
    }

    fun onBuyButtonClick(view: View) {
        listener?.onBuyRequested()
    }

    /**
     * Unrecognised tags are handled only by the superclass.
     */
    override fun onTaskFinished(taskTag: String, response: Response?, page: Int) {
        super.onTaskFinished(taskTag, response, page)

        when (taskTag) {
            "UZV" -> handlePurchasesResponse(taskTag, response, page)
            "1pmr" -> handleOtherResponse(taskTag, response)
        }
    }

    override fun onTaskStarted(taskTag: String) {
        if (!loaded) showLoadingDefault(true)
    }

    /**
     * Only the tickets tag can be retried, and it re-requests the same page that failed.
     */
    override fun retryTask(taskTag: String, page: Int) {
        when (taskTag) {
            "UZV" -> requestTickets(page)
        }
    }

    /**
     * Pull-to-refresh fetches page 1 for whichever tab is currently selected.
     */
    override fun onRefresh() {
        loaded = false
        requestTickets()
    }

    /**
     * Needs both the app context and the view, because getAppContext()!! and requireView() throw
     * when they are absent.
     */
    fun requestTickets(page: Int = 1, requestExpired: Boolean? = null) {
        cancelRequest()
        loaded = false

        with(getAppContext()!!) {
            // without an explicit choice, the selected tab decides which tickets are requested
            val compute = requestExpired ?: (requireView().findViewById<ViewPager>(ViewIds.pager).currentItem == 1)
            ticketsRequest = launchTaskDefault(PurchasesTask(this, compute, page), true)
        }
    }

    /**
     * Handles the tag for the other action. A success clears TicketCache, announces
     * TicketsUpdatedEvent and refetches; an unauthorized response logs out. An error message is
     * shown only while attached and started. The loader is hidden in finally, whichever branch ran
     * or threw.
     */
    fun handleOtherResponse(tag: String, response: Response?) {
        try {
            if (response?.isSuccess() == true) {
                TicketCache.getInstance().clearCache()
                EventBus.getDefault().post(TicketsUpdatedEvent())
                requestTickets()
            } else if (response?.isUnauthorized() == true) {
                logout()
            } else if (response?.hasErrorMessage() == true) {
                if (isAttachedAndStarted()) {
                    DialogHelper.showAppMessageText(attachedContext!!, response.errorMessage!!)
                }
            } else {
                showError(false, tag)
            }
        } finally {
            hideLoading()
        }
    }

    /**
     * The error flag here means "finish this cycle now": it ends up false only when an
     * expired-tickets follow-up has been launched, which leaves the loader running and skips
     * publishing.
     */
    fun handlePurchasesResponse(tag: String, response: Response?, page: Int) {
        // Set to true only for an unauthorized response when there is no session token; it is
        // applied only on the non-success finish.
        var fabEnabled = false
        var error = true
        var isSuccess = false
        // Built fresh for each response and filled only on success, so a posted event never mixes
        // in data from an older response.
        val plannerState = PlannerState()
        var response1: PurchasesResponse? = null

        try {
            // The cast assumes that a successful response for this tag is a PurchasesResponse.
            if (response?.isSuccess() == true) {
                response1 = response as PurchasesResponse
                error = false
                isSuccess = true
            } else if (response?.isUnauthorized() == true) {
                showLoginRequired()
                // With a stored token the session is logged out. Without one, the fab stays usable
                // so the user can still buy.
                if (AppSession.getInstance().hasToken) {
                    logout()
                } else {
                    fabEnabled = true
                }
            } else if (response?.hasErrorMessage() == true) {
                if (isAttachedAndStarted()) {
                    DialogHelper.showAppMessageText(attachedContext!!, response.errorMessage!!)
                }

                hidePagerLayout()

            } else {
                hidePagerLayout()
                // Passing the page lets retryTask re-request exactly this page.
                showError(true, tag, page)
            }
        } finally {
            // Finalizing in finally means the view state is settled even if a branch above throws.
            if (isSuccess) {
                try {
                    // The flag tells which list the response carries: false means pending, true
                    // means expired, and null means neither list is read.
                    val responseSuccess = response1!!.flag

                    when (responseSuccess) {
                        false -> {
                            tickets = response1.pendingPurchases
                            plannerState.validPurchases = tickets
                            plannerState.hasMorePages = response1.hasNext
                            plannerState.page = page

                            // no pending tickets: the expired ones are requested instead
                            if (tickets.isNullOrEmpty()) {
                                // The follow-up sets loaded back to false and replaces
                                // ticketsRequest. Because tickets is now an empty list rather than
                                // null, selecting tab 0 will not fetch it again.
                                requestTickets(requestExpired = true)
                                error = false
                            } else error = true
                        }
                        true -> {
                            expiredTickets = response1.completedPurchases
                            plannerState.expiredPurchases = expiredTickets
                            plannerState.hasMorePages = response1.hasNext
                            plannerState.page = page
                            error = true
                        }
                        else -> error = true
                    }

                    if (error) {
                        // Both lists are checked, including any kept from earlier responses. For
                        // example, an expired response with no completions still shows the pager
                        // if an earlier pending response had tickets.
                        if (tickets.isNullOrEmpty() && expiredTickets.isNullOrEmpty()) {
                            showNoTicketsMessage()
                            error = true
                        } else {
                            showPagerLayout()
                            // Only a null flag selects a tab automatically: pending when there are
                            // pending tickets, otherwise expired.
                            if (responseSuccess == null) {
                                val selectPending: Boolean = !tickets.isNullOrEmpty()
                                val viewPager = requireView().findViewById<ViewPager>(ViewIds.pager)
                                if (selectPending)
                                    viewPager?.setCurrentItem(0)
                                else
                                    viewPager?.setCurrentItem(1)
                            }
                            requireView().findViewById<ViewPager>(ViewIds.pager)?.requestFocus()
                        }
                    }
                } finally {
                    // Finishing on success hides the loaders, always re-enables the fab, publishes
                    // the sticky state and marks the list as loaded.
                    if (error) {
                        hideLoading()
                        requireView().findViewById<SwipeRefreshViewPagerLayout>(ViewIds.swipe_refresh_layout)?.setRefreshing(false)
                        requireView().findViewById<ExtendedFloatingActionButton>(ViewIds.fab).setEnabled(true)

                        if (response?.isSuccess() == true) {
                            purchasesEvent = plannerState
                            EventBus.getDefault().postSticky(purchasesEvent)
                        }

                        loaded = true
                    }
                }
            } else {
                if (error) {
                    hideLoading()
                    requireView().findViewById<SwipeRefreshViewPagerLayout>(ViewIds.swipe_refresh_layout)?.setRefreshing(false)
                    // After a failure, the fab is enabled only in the unauthorized, no-token case.
                    requireView().findViewById<ExtendedFloatingActionButton>(ViewIds.fab).setEnabled(fabEnabled)

                    if (response?.isSuccess() == true) {
                        purchasesEvent = plannerState
                        EventBus.getDefault().postSticky(purchasesEvent)
                    }

                    loaded = true
                }
            }
        }
    }

    /**
     * Fades out the shared no-tickets panel and hides the tabs and pager, so nothing is visible
     * until showPagerLayout or a message view runs.
     */
    fun hidePagerLayout() {
        DialogHelper.fadeView(requireView().findViewById<ConstraintLayout>(ViewIds.layout_no_tickets), false, attachedContext!!)
        requireView().findViewById<TabLayout>(ViewIds.tab_layout).visibility = View.GONE
        requireView().findViewById<ViewPager>(ViewIds.pager).visibility = View.GONE
    }

    /**
     * Reuses the no-tickets panel with login text, an account icon and a button that calls
     * onAccountRequested. With TalkBack on, the message is also shown as a toast.
     */
    fun showLoginRequired() {
        DialogHelper.fadeView(requireView().findViewById<ConstraintLayout>(ViewIds.layout_no_tickets), true, attachedContext!!)
        requireView().findViewById<AppCompatTextView>(ViewIds.text_no_tickets).setText(R.string.no_logged_click_here_to_buy)
        requireView().findViewById<AppCompatImageView>(ViewIds.image_no_tickets).setImageResource(R.drawable.ic_account_circle_gray_24)
        requireView().findViewById<AppCompatButton>(ViewIds.button_no_tickets).setText(R.string.account_enter)
        requireView().findViewById<AppCompatButton>(ViewIds.button_no_tickets).setOnClickListener { onAccountButtonClick(it) }

        if (DialogHelper.isTalkBackEnabled(getAppContext()!!)) Toast.makeText(attachedContext!!, R.string.no_logged_click_here_to_buy, Toast.LENGTH_SHORT).show()

        requireView().findViewById<TabLayout>(ViewIds.tab_layout).visibility = View.GONE
        requireView().findViewById<ViewPager>(ViewIds.pager).visibility = View.GONE
    }

    /**
     * Same panel as showLoginRequired, but its button calls onBuyRequested instead.
     */
    fun showNoTicketsMessage() {
        DialogHelper.fadeView(requireView().findViewById<ConstraintLayout>(ViewIds.layout_no_tickets), true, attachedContext!!)
        requireView().findViewById<AppCompatTextView>(ViewIds.text_no_tickets).setText(R.string.no_tickets_click_here_to_buy)
        requireView().findViewById<AppCompatImageView>(ViewIds.image_no_tickets).setImageResource(R.drawable.ic_ticket_gray_24px)
        requireView().findViewById<AppCompatButton>(ViewIds.button_no_tickets).setText(R.string.buy)
        requireView().findViewById<AppCompatButton>(ViewIds.button_no_tickets).setOnClickListener { onBuyButtonClick(it) }

        if (DialogHelper.isTalkBackEnabled(getAppContext()!!)) Toast.makeText(attachedContext!!, R.string.no_tickets_click_here_to_buy, Toast.LENGTH_SHORT).show()

        requireView().findViewById<TabLayout>(ViewIds.tab_layout).visibility = View.GONE
        requireView().findViewById<ViewPager>(ViewIds.pager).visibility = View.GONE
    }

    fun showPagerLayout() {
        DialogHelper.fadeView(requireView().findViewById<ConstraintLayout>(ViewIds.layout_no_tickets), false, attachedContext!!)
        requireView().findViewById<TabLayout>(ViewIds.tab_layout).visibility = View.VISIBLE
        requireView().findViewById<ViewPager>(ViewIds.pager).visibility = View.VISIBLE
    }

    companion object {
        fun newInstance(): Fragment {
            return PurchasesFragment2().setArgumentsOnce(Bundle())
        }
    }

    /**
     * Throws a RuntimeException when the host does not implement the listener, so the fragment can
     * only be attached to a host that does.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is OnPurchasesFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnPurchasesFragmentInteractionListener")
        }
    }

    /**
     * Links the tabs to the pager and backs the pager with an adapter on childFragmentManager.
     * Swipe refresh starts disabled and is tied to the pager, with this fragment as its refresh
     * listener.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_purchases, container, false)

        view.findViewById<TabLayout>(ViewIds.tab_layout).setupWithViewPager(view.findViewById(ViewIds.pager))

        pagerAdapter = PurchasesPagerAdapter(childFragmentManager, attachedContext!!)

        view.findViewById<ViewPager>(ViewIds.pager).adapter = pagerAdapter

        view.findViewById<SwipeRefreshViewPagerLayout>(ViewIds.swipe_refresh_layout)?.isEnabled = false
        view.findViewById<SwipeRefreshViewPagerLayout>(ViewIds.swipe_refresh_layout)?.setPager(view.findViewById<ViewPager>(ViewIds.pager))
        view.findViewById<SwipeRefreshViewPagerLayout>(ViewIds.swipe_refresh_layout)?.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary)
        view.findViewById<SwipeRefreshViewPagerLayout>(ViewIds.swipe_refresh_layout)?.setOnRefreshListener(this)

        view.findViewById<ExtendedFloatingActionButton>(ViewIds.fab).setOnClickListener { onFabClick(it) }

        return view
    }

    /**
     * Clearing the listener makes the click handlers do nothing after detach, because they call it
     * through ?.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * Each tab fetches only while its list is still null, so a tab whose list is already loaded is
     * not refetched when it is selected again.
     */
    override fun onPageSelected(position: Int) {
        when (position) {
            0 -> {
                if (tickets == null) requestTickets()
            }
            1 -> {
                logEvent("tab_scaduti")
                if (expiredTickets == null) requestTickets()
            }
        }
    }

    /**
     * Undoes onResume: it removes the page listener and unregisters from EventBus, logging any
     * failure instead of throwing it.
     */
    override fun onPause() {
        requireView().findViewById<ViewPager>(ViewIds.pager).removeOnPageChangeListener(this)

        try {
            EventBus.getDefault().run {
                if (isRegistered(this@PurchasesFragment2)) {
                    unregister(this@PurchasesFragment2)
                }
            }
        } catch (e: Exception) {
            Logger.logException(e)
        }

        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        requireView().findViewById<ViewPager>(ViewIds.pager).addOnPageChangeListener(this)

        try {
            EventBus.getDefault().run {
                if (isRegistered(this@PurchasesFragment2)) {
                    register(this@PurchasesFragment2)
                }
            }
        } catch (e: Exception) {
            Logger.logException(e)
        }

        // The fab stays disabled until a tickets response finishes the cycle, and then every
        // resume starts a fresh request.
        requireView().findViewById<ExtendedFloatingActionButton>(ViewIds.fab).setEnabled(false)

        requestTickets()

        DialogHelper.setAccessibleTitleRes(activity, R.string.purchases_title)
    }

    override fun onStart() {
        super.onStart()

        // Starts each visible session with the pager hidden until the first response decides what
        // to show.
        hidePagerLayout()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as? AppCompatActivity)?.supportActionBar?.setDisplayOptions(0, 16)
        (activity as? AppCompatActivity)?.supportActionBar?.setDisplayOptions(8)

        activity?.setTitle(R.string.purchases_title)

        (activity as? AppCompatActivity)?.supportActionBar?.setDisplayShowHomeEnabled(true)
        (activity as? AppCompatActivity)?.supportActionBar?.setHomeButtonEnabled(true)
    }

    /**
     * Stopping the loader cancels the running tickets request.
     */
    override fun stopLoading()  = cancelRequest()

    override fun getSnackbarParent() = requireView().findViewById<CoordinatorLayout>(ViewIds.coordinator)

    fun cancelRequest() {
        cancelTask(ticketsRequest)
    }

    override fun getScreenName(): String = "biglietti acquistati"

    /**
     * Implemented by the host. onBuyRequested is triggered by the fab and the no-tickets buy
     * button; onAccountRequested by the login-required button.
     */
    interface OnPurchasesFragmentInteractionListener {
        fun onBuyRequested()
        fun onAccountRequested()
    }
}
