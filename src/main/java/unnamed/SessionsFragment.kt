/*
 * List screen of travel records loaded page by page under task tag "9dw". loadPage calls
 * reloadSessions, which cancels the pending request and starts SessionsRequestTask. onTaskStarted
 * shows a loading indicator, and onTaskFinished hands the result to handleSessionsResponse. That
 * method fills the sessions list shared with SessionsAdapter and, whatever the outcome, stops
 * loading and tells the adapter whether another page exists. The host must implement
 * OnSessionsFragmentInteractionListener, or onAttach throws.
 */
package unnamed

import android.content.Context
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.fut.TravelRecordListResponse
import it.fenvivo.generic.views.SmartRecyclerView
import java.util.concurrent.Future

/**
 * A simple [Fragment] subclass.
 * Activities that contain this fragment must implement the
 * [SessionsFragment.OnSessionsFragmentInteractionListener] interface
 * to handle interaction events.
 */
class SessionsFragment : BaseFragment2() {
    /**
     * Marker interface with no methods; its only role is the host check in onAttach.
     */
    interface OnSessionsFragmentInteractionListener

    private var listener: OnSessionsFragmentInteractionListener? = null
    private var adapter: SessionsAdapter? = null
    private var loadFuture: Future<*>? = null
    /**
     * Shared by reference with SessionsAdapter, so changing the list and then notifying the
     * adapter updates the screen.
     */
    private var sessions: ArrayList<TripModel> = ArrayList()

    override fun onTaskFinished(taskTag: String, response: Response?, page: Int) {
        super.onTaskFinished(taskTag, response, page)
        when (taskTag) {
            "9dw" -> handleSessionsResponse(
                response,
                page
            )
        }
    }

    override fun onTaskStarted(taskTag: String) {
        super.onTaskStarted(taskTag)

        when (taskTag) {
            "9dw" -> {
                // Shows the indicator only when loading is not already on, so an indicator already
                // shown is not restarted.
                if (!getLoading()) {
                    showLoadingDefault(true)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnSessionsFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnSessionsFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onResume() {
        super.onResume()

        DialogHelper.setAccessibleTitleRes(activity, R.string.registrations)
    }

    private fun reloadSessions(page: Int) {
        cancelPendingRequest()

        loadFuture = launchTaskDefault(
            task = SessionsRequestTask(
                appContext!!,
                page
            ),
            retryOnNoConnection = true
        )
    }

    /**
     * Invoked on response to the sessions request
     *
     * @param response The outcome of execution
     */
    private fun handleSessionsResponse(response: Response?, page: Int) {
        // Reset first so that a failed response advertises no further page; the success branch
        // then sets the value from hasNext.
        setHasMorePages(false)

        try {
            if (response?.isSuccess() == true) {
                response as TravelRecordListResponse

                setHasMorePages(response.hasNext)
                // Decides by hasPrevious rather than by page number: a response with no previous
                // page replaces the list, and any later page appends to it.
                if (!response.hasPrevious) {
                    this.sessions.clear()
                }

                // results is asserted non-null; a null list throws here, and finally still runs.
                this.sessions.addAll(
                    response.results!!
                )

                // Created once on the first success; notifyDataSetChanged below runs right after
                // creation as well as on later pages.
                if (adapter == null) {
                    adapter =
                        SessionsAdapter(this.sessions, attachedContext!!)
                    bindAdapter()
                }

                adapter?.notifyDataSetChanged()
            } else if (response?.isUnauthorized() == true) {
                logout()
            } else if (response?.hasErrorMessage() == true) {
                if (isAdded) {
                    // An error with a message is shown as an alert, but only while the fragment is
                    // still added.
                    DialogHelper.showAlert(
                        attachedContext!!, response.errorMessage!!, false
                    )
                }
            } else {
                // The fallback, which includes a null response, passes the fixed tag and the page
                // to showError.
                showError(true, "9dw", page)
            }
        } finally {
            stopLoading()
            // Runs after every branch, so the adapter's next-page state follows hasMorePages;
            // after a failure this is false because of the reset above. Nothing happens while no
            // adapter exists.
            adapter?.updateNextPageAvailable(hasMorePages())
        }
    }

    private fun cancelPendingRequest() {
        cancelTask(loadFuture)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private val TAG = SessionsFragment::class.java.simpleName
        fun createFragment(): Fragment {
            val fragment = SessionsFragment()
            return fragment
        }
    }

    fun onTaskStarted(taskTag: String, page: Int) {}

    fun initViews() {}

    override fun loadPage(page: Int) {
        reloadSessions(page)
    }

    override fun getSnackbarParent(): CoordinatorLayout = requireView().findViewById(ViewIds.coordinator)

    override fun getFlag(): Boolean = false

    override fun getAdapter(): RecyclerView.Adapter<*>? = this.adapter

    override val emptyLayoutId: Int get() = R.layout.layout_no_sessions

    override val layoutId: Int get() = R.layout.fragment_sessions

    override val smartRecyclerView: SmartRecyclerView? get() = view?.findViewById(ViewIds.sessionsRecyclerView)

    override val swipeRefreshLayout: SwipeRefreshLayout? get() = view?.findViewById(ViewIds.sessionsSwipeRefreshLayout)

    override fun getScreenName(): String = "lista_registrazioni"

    override fun isSwipeable(position: Int): Boolean = false

    override fun isSwipeToDeleteEnabled(): Boolean = false

    override fun isRefreshEnabled(): Boolean = true

    override fun isDataLoaded(): Boolean {
        return false
    }
}
