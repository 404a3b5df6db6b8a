/*
 * Shows a list of rewards and wallet counts, and passes taps to the host activity through
 * ActivitiesListener. When AppSession holds a token, onResume starts two background requests
 * through launchTaskDefault, and each Future is kept so that a repeat load cancels the earlier
 * request first. The base fragment reports progress through onTaskStarted and onTaskFinished.
 * There, the task tag decides which views show loading and which handler reads the response. Views
 * are fetched through findCachedView, whose cache fills while the layout exists and is emptied in
 * onDestroyView.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.fut.PrizesListResponse
import it.fenvivo.generic.rest.response.fut.WalletResponse
import it.fenvivo.generic.views.ActivityStatView
import it.fenvivo.generic.views.LoadingParentView
import it.fenvivo.generic.views.NpaLinearLayoutManager
import it.fenvivo.generic.views.SmartRecyclerView
import java.util.concurrent.Future

class ActivitiesFragment : BaseLocationFragment(), RewardAdapter.RewardListener, View.OnClickListener {

    /**
     * Maps view ids to views already found in the current layout, so repeated lookups skip
     * findViewById; it must be cleared whenever the layout is destroyed, or it would keep
     * returning views of a dead layout.
     */
    private var viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * Futures of the running requests, kept only so that the next load of the same kind can cancel
     * them before starting another.
     */
    private var prizesTask: Future<*>? = null
    private var walletTask: Future<*>? = null

    /**
     * Backing list handed to RewardAdapter; handlePrizesResponse refills it in place and then
     * notifies the adapter.
     */
    private val rewards = ArrayList<Reward>()
    private var adapter: RewardAdapter? = null
    /**
     * Set in onAttach from the host context and nulled in onDetach, so every callback uses a safe
     * call and does nothing while detached.
     */
    private var listener: ActivitiesListener? = null

    /**
     * Null when the host is not an AppCompatActivity or has no support action bar, which is why
     * every use below is a safe call.
     */
    private val actionBarCompat get() = (activity as? AppCompatActivity)?.supportActionBar

    interface ActivitiesListener {
        fun onRewardClicked(reward: Reward)
        fun onMySessionsClicked()
        fun onLoginClicked()
    }

    override fun stopLoading() {}

    override fun getSnackbarParent(): CoordinatorLayout {
        return findCachedView(R.id.coordinator) as CoordinatorLayout
    }

    override fun getScreenName(): String {
        return "Attivit\u00e0"
    }

    override fun retryTask(taskTag: String, page: Int) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_activities, container, false)

        val llm = NpaLinearLayoutManager(context)
        llm.orientation = RecyclerView.VERTICAL

        // The layout manager is set here, but the adapter is attached in onResume, because
        // findCachedView depends on this.view, which is only set after onCreateView returns.
        v.findViewById<SmartRecyclerView>(R.id.srv_activities).recyclerView.layoutManager = llm
        adapter = RewardAdapter(rewards, requireContext(), this)

        v.findViewById<ConstraintLayout>(R.id.layout_my_sessions).setOnClickListener(this)
        v.findViewById<AppCompatButton>(R.id.btn_login).setOnClickListener(this)

        return v
    }

    override fun onResume() {
        super.onResume()

        activity?.setTitle(R.string.activities)

        // The adapter is null only if onCreateView has not run; otherwise it is reattached on
        // every resume.
        if (adapter != null) {
            (findCachedView(R.id.srv_activities) as SmartRecyclerView).recyclerView.adapter = adapter
        }

        // Without a token, nothing is requested and the lists and counts keep whatever they last
        // showed.
        if (AppSession.getInstance().hasToken) {
            loadPrizes()
            loadWallet()
        }
    }

    override fun onStart() {
        super.onStart()

        // Runs on each start, so the login prompt disappears after a login done elsewhere while
        // this fragment was stopped.
        if (AppSession.getInstance().hasToken) {
            (findCachedView(R.id.layout_login) as ConstraintLayout).visibility = View.GONE
        } else {
            (findCachedView(R.id.layout_login) as ConstraintLayout).visibility = View.VISIBLE
        }
    }

    override fun getFlag() = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        actionBarCompat?.setDisplayOptions(0, 16)
        actionBarCompat?.setDisplayOptions(8)
        actionBarCompat?.setDisplayHomeAsUpEnabled(true)
        actionBarCompat?.setHomeButtonEnabled(true)
    }

    private fun loadPrizes() {
        // Cancelling first means at most one prizes request is tracked at a time; resuming twice
        // in a row leaves only the second running.
        cancelPrizesTask()

        // appContext must be non-null here, or the !! throws before any task starts.
        prizesTask = launchTaskDefault(PrizesTask(appContext!!), false)
    }

    private fun loadWallet() {
        cancelWalletTask()

        walletTask = launchTaskDefault(WalletTask(appContext!!), false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        clearViews()
    }

    fun clearViews() {
        viewCache.clear()
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater)

        menu.clear()

        menuInflater.inflate(R.menu.menu_activities, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.mm_action_start_tracker -> {
                TrackerHomeDialogFragment.newInstance(null, false)
                    .show(parentFragmentManager, "TrackerHomeDialogFragment")
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)
    }

    override fun onRewardClicked(reward: Reward) {
        listener?.onRewardClicked(reward)
    }

    override fun onTaskStarted(taskTag: String) {
        super.onTaskStarted(taskTag)

        // The tag names which request started: the prizes tag shows the list's progress, and the
        // wallet tag puts the three stat views into loading and shows the shared loader.
        when (taskTag) {
            "RLfNi" -> (findCachedView(R.id.lpv_activities) as LoadingParentView).showProgress()
            "6mUf" -> {
                (findCachedView(R.id.stat_wallet) as ActivityStatView).showLoading()
                (findCachedView(R.id.stat_green) as ActivityStatView).showLoading()
                (findCachedView(R.id.stat_money) as ActivityStatView).showLoading()
                (findCachedView(R.id.pb_activity_loader) as ProgressBar).visibility = View.VISIBLE
            }
        }
    }

    override fun onTaskFinished(taskTag: String, response: Response?, page: Int) {
        super.onTaskFinished(taskTag, response, page)

        when (taskTag) {
            "RLfNi" -> handlePrizesResponse(response, page)
            "6mUf" -> handleWalletResponse(response)
        }
    }

    private fun handleWalletResponse(response: Response?) {
        // The finally block restores the stat views and hides the loader on every path, including
        // the early returns and any exception thrown by the casts or !! below.
        try {
            if (response != null) {
                when {
                    response.isSuccess -> {
                        // Data may be null; each count then falls back to 0, so for example a
                        // missing sessions count is shown as a formatted 0.
                        val data: WalletSummary? = (response as WalletResponse).data

                        (findCachedView(R.id.stat_wallet) as ActivityStatView).value = RouteNameFormatter
                            .getFormattedPoi(data?.sessionsCount() ?: 0, appContext!!)
                        (findCachedView(R.id.stat_money) as ActivityStatView).value = RouteNameFormatter
                            .getFormattedOffers(data?.redeemableOffersCount() ?: 0, appContext!!)
                        (findCachedView(R.id.stat_green) as ActivityStatView).value = "${data?.greenInitiatives()} ✪"
                        (findCachedView(R.id.stat_show_promotions) as AppCompatTextView).text =
                            "${data?.notificationsCount() ?: 0}"
                        return
                    }
                    // A 401-style response ends the session rather than showing an error.
                    response.isUnauthorized -> {
                        logout()
                        return
                    }
                    response.hasErrorMessage() -> {
                        // The alert is skipped when the fragment is no longer added, since it
                        // needs an attached context.
                        if (isAdded) {
                            DialogHelper.showAlert(attachedContext!!, response.errorMessage!!, false)
                        }
                        return
                    }
                }
            }

            // Reached when the response is null, or when it failed without being unauthorized and
            // without an error message.
            showError(false, "6mUf")
        } finally {
            (findCachedView(R.id.stat_wallet) as ActivityStatView).showContent()
            (findCachedView(R.id.stat_green) as ActivityStatView).showContent()
            (findCachedView(R.id.stat_money) as ActivityStatView).showContent()
            (findCachedView(R.id.pb_activity_loader) as ProgressBar).visibility = View.GONE
        }
    }

    /**
     * The page argument is not used, so each successful response replaces the whole list instead
     * of appending to it.
     */
    private fun handlePrizesResponse(response: Response?, page: Int) {
        try {
            if (response != null) {
                when {
                    response.isSuccess -> {

                        response as PrizesListResponse

                        // Clearing before addAll keeps the list equal to the latest response, with
                        // no duplicates from earlier loads.
                        rewards.clear()

                        rewards.addAll(response.results!!)

                        adapter?.notifyDataSetChanged()

                        return
                    }
                    response.isUnauthorized -> {
                        logout()
                        return
                    }
                    response.hasErrorMessage() -> {
                        if (isAdded) {
                            DialogHelper.showAlert(attachedContext!!, response.errorMessage!!, false)
                        }
                        return
                    }
                }
            }

            showError(false, "RLfNi")
        } finally {
            (findCachedView(R.id.lpv_activities) as LoadingParentView).hideProgress()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host must implement ActivitiesListener; any other context makes attachment fail at
        // once with a RuntimeException.
        if (context is ActivitiesListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnActivitiesFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    // Looks up a view of the fragment's layout, caching it by id
    fun findCachedView(viewId: Int): View? {
        // Only non-null results are stored. A lookup before the view exists, or for an id not in
        // the layout, returns null and is retried on the next call.
        var view = viewCache[viewId]

        if (view == null) {
            view = this.view?.findViewById<View>(viewId)
            if (view != null) {
                viewCache[viewId] = view
            }
        }

        return view
    }

    private fun cancelWalletTask() {
        cancelTask(walletTask)
    }

    private fun cancelPrizesTask() {
        cancelTask(prizesTask)
    }

    /**
     * Only the sessions row and the login button register this listener, so any other id is
     * ignored.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.layout_my_sessions -> listener?.onMySessionsClicked()
            R.id.btn_login -> listener?.onLoginClicked()
        }
    }

    companion object {

        val TAG: String = ActivitiesFragment::class.java.simpleName

        fun newInstance(): Fragment {
            return ActivitiesFragment()
        }

    }
}
