/*
 * Shows the user's favourite stops in a swipe-to-delete list, loaded first from the local
 * ObjectBox store and then synced with the server. onStart reads the stored stops flagged
 * isFavourite on a background thread and applies them on the UI thread. loadFavourites, which also
 * backs loadPage and retry, launches the favourites request; a response under tag 59WF is merged
 * with local data, stored and rebound. Swiping removes a row from savedStops, the list the adapter
 * shares, and queues its removal through FavouritesIntentService. The attaching context must
 * implement OnStopSelectedListener, which receives tapped stops.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import io.objectbox.Box
import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.MyApplication
import it.fenvivo.generic.model.infomobile.Stop
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.infomobile.StopsResponse
import it.fenvivo.generic.services.FavouritesIntentService
import it.fenvivo.generic.views.SmartRecyclerView
import java.util.concurrent.Future
import kotlin.concurrent.thread
import unnamed.AppSession as UserPreferences

class FavouriteStopsFragment : SwipeRecyclerFragment(), FavouriteStopsAdapter.OnStopClickListener {
    var listener: OnStopSelectedListener? = null
    private var localStopsStore: Box<Stop>? = null
    private var adapter: FavouriteStopsAdapter? = null
    /**
     * Handle of the running favourites request, kept so that a new load can cancel it first.
     */
    private var syncFuture: Future<*>? = null

    /**
     * The same list instance is handed to the adapter in onCreate and is only cleared and refilled
     * in place, so the adapter keeps seeing every update.
     */
    private val savedStops: ArrayList<Stop>

    fun loadFavourites() {
        // Cancels any earlier sync so that it cannot overlap the new one.
        cancelPendingLoad()
        syncFuture = launchTaskDefault(FavouriteStopsRequest(appContext!!), true)
    }

    override fun onPageResponse(taskTag: String, response: Response?, page: Int) {
        super.onPageResponse(taskTag = taskTag, response = response, page)
        // Only the favourites tag is handled here; all other tags are left to the superclass.
        when(taskTag) {
            "59WF" ->
                handleStopsResponse(taskTag, response)
        }
    }

    override fun onTaskStarted(taskTag: String) {
        super.onTaskStarted(taskTag = taskTag)
        when(taskTag) {
            "59WF" ->
                showLoadingDefault()
        }
    }

    override fun retryTask(taskTag: String, page: Int) {
        when(taskTag) {
            "59WF" ->
                loadFavourites()
        }
    }

    override fun onStopSelected(stop: Stop) {
        listener?.onStopDetailsRequested(stop)
    }

    /**
     * position must index savedStops as the adapter shows it. The row leaves the list at once and
     * the server removal is queued afterwards; a null stopId makes the !! throw.
     */
    override fun onItemSwiped(position: Int) {
        super.onItemSwiped(position = position)
        val stop = savedStops[position]
        savedStops.removeAt(position)
        adapter?.notifyItemRemoved(position)
        FavouritesIntentService.enqueueRemoveFromFavourites(appContext!!, stop.stopId!!)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context = context)
        // Attaching to a context that is not a listener throws, so listener is set for as long as
        // the fragment is attached.
        if (context is OnStopSelectedListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The box must exist before onStart reads from it and before handleStopsResponse writes to
        // it.
        localStopsStore = MyApplication.getBoxStore()!!.boxFor(Stop::class.java)
        adapter = FavouriteStopsAdapter(attachedContext!!, savedStops, this@FavouriteStopsFragment)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onResume() {
        super.onResume()
        DialogHelper.setAccessibleTitleRes(activity, R.string.section_favourites)
    }

    override fun onStart() {
        super.onStart()
        // The ObjectBox read runs off the main thread. The result is applied on the UI thread
        // because savedStops backs the adapter.
        thread(start = true) {
            val stops = localStopsStore!!.getAll()!!.filter { it.isFavourite }.toList()
            // If the fragment has lost its activity by the time the read finishes, the result is
            // dropped.
            activity?.also { activity ->
                activity.runOnUiThread {
                    savedStops.clear()
                    savedStops.addAll(stops)
                    bindAdapter()
                }
            }
        }
    }

    /**
     * Checks the response in this order: success merges the data and returns; unauthorized logs
     * out; a server message is shown only while the fragment is attached and started. Anything
     * else, including a null response, shows a retry error. The finally block hides the refresh
     * indicator on every path.
     */
    private fun handleStopsResponse(taskTag: String, r: Response?) {
        try {
            if (r != null) {
                if (r.isSuccess) {
                    val response = r as StopsResponse
                    val updatedData = response.stops
                    // Every server stop is marked favourite so that the later isFavourite filter
                    // keeps it.
                    updatedData!!.forEach { it.isFavourite = true }
                    val localStorage = localStopsStore
                    localStorage?.apply {
                        val localData = localStorage.getAll()!!.filter { it.isFavourite }.toMutableList()
                        // Relies on Stop equality. What is left are local favourites the server
                        // did not return: local {A,B,C} and server {A,B} leave {C}, which is
                        // queued to be added on the server.
                        localData.removeAll(updatedData)

                        localData.forEach {
                            FavouritesIntentService.enqueueAddToFavourites(
                                appContext!!, it)
                        }
                        // Stores the server list, then records the sync in preferences before the
                        // list is rebuilt.
                        put(updatedData)
                        UserPreferences.getInstance().setFavouritesStopsSync()

                        savedStops.clear()
                        // As in onStart, only stored stops flagged isFavourite are reloaded.
                        savedStops.addAll(getAll()!!.filter { it.isFavourite })
                        bindAdapter()
                    }

                    return
                }

                if (r.isUnauthorized)
                {
                    logout()
                    return
                }

                if (r.hasErrorMessage()) {
                    if (isAttachedAndStarted())
                    {
                        DialogHelper.showAppMessageText(attachedContext!!, r.errorMessage!!)
                    }

                    return
                }
            }

            showError(showRetry = true, taskTag = taskTag)
        } finally {
            hideRefreshIndicator()
        }
    }

    fun onViewReady() {

    }

    override fun loadPage(page: Int) {
        loadFavourites()
    }

    override fun clearViewCache() {
        return viewCache.clear()
    }

    /**
     * Checks the cache first. On a miss it searches the current view and caches only hits. It
     * returns null when there is no view yet or no match, so a miss is searched again on the next
     * call.
     */
    override fun getViewById(i: Int): View? {
        var candidate = viewCache.get(i)
        if (candidate == null) {
            candidate = view
            var found: View?
            if (candidate != null) {
                found = candidate.findViewById(i)
                if (found != null) {
                    viewCache.set(i, found)
                } else {
                    return null
                }
            } else {
                return null
            }
            return found
        } else {
            return candidate
        }
    }

    override fun getSnackbarParent(): CoordinatorLayout {
        // A missing coordinator yields null, and this non-null cast then throws.
        return getViewById(ViewIds.coordinator) as CoordinatorLayout
    }

    override fun isSwipeable(position: Int): Boolean {
        return true
    }

    override fun isSwipeToDeleteEnabled(): Boolean {
        return true
    }

    fun getSubtitle(): String {
        return ""
    }

    override fun getAdapter(): RecyclerView.Adapter<*>? {
        return adapter
    }

    override fun getEmptyLayoutId(): Int {
        return R.layout.layout_no_favorites
    }

    override fun getFlag(): Boolean? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_base_list_without_swipe_refresh
    }

    override fun getSmartRecyclerView(): SmartRecyclerView? {
        return getViewById(ViewIds.smartRecyclerView) as SmartRecyclerView?
    }

    override fun getSwipeRefreshLayout(): SwipeRefreshLayout? {
        return null
    }

    override fun isRefreshEnabled(): Boolean {
        return false
    }

    override fun isDataLoaded(): Boolean {
        val hasToken = UserPreferences.getInstance().hasToken
        val areFavouriteStopsSync = UserPreferences.getInstance().favouritesStopsSync
        Logger.log(
            TAG,
            "HasToken " + hasToken + ", AreFavouriteStopsSync " + areFavouriteStopsSync)
        // True only for a user with a token whose favourites are not marked as synced: hasToken
        // true and favouritesStopsSync false give true.
        return hasToken && !areFavouriteStopsSync
    }

    fun isSwipeRefreshEnabled(): Boolean {
        return false
    }

    fun isListEnabled(): Boolean {
        return true
    }

    /**
     * Clears the cache so that views from a destroyed hierarchy are not returned once the view is
     * recreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    private fun cancelPendingLoad() {
        cancelTask(syncFuture)
    }

    private val viewCache = mutableMapOf<Int, View>()

    interface OnStopSelectedListener {
        fun onStopDetailsRequested(stop: Stop?)
    }

    companion object {
        val TAG: String = FavouriteStopsFragment::class.java.simpleName

        /**
         * Builds the fragment with an empty argument bundle.
         */
        fun createInstance(): Fragment {
            val args = Bundle()
            return FavouriteStopsFragment().withArguments(args)
        }
    }

    init {
        savedStops = ArrayList()
    }
}
