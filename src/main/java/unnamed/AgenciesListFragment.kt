/*
 * Shows the agency list, loaded by a background task and filtered as the user types in the search
 * menu. A page request or retry calls loadAgencies, which launches AgenciesLoader. The base class
 * then calls onTaskStarted, which shows loading, and onPageResponse, which passes this task's
 * response to handleResponse. handleResponse refills the shared agencies list, creates the adapter
 * once and reapplies the current query. A tapped agency goes from the adapter to the host
 * activity's listener, which is held between onAttach and onDetach.
 */
package unnamed

import android.app.SearchManager
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.model.infomobile.Agency
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.infomobile.AgenciesResponse
import it.fenvivo.generic.views.NestedSwipeRefreshLayout
import it.fenvivo.generic.views.SmartRecyclerView
import java.util.concurrent.Future
import unnamed.AgencyAdapter.OnAgencyClickListener
import unnamed.DialogHelper as AccessibilityUtils

/**
 * It shows the global vendors list.<br></br>
 * The host Activity must implement the [OnAgencySelectedListener] interface.
 */
class AgenciesListFragment : SwipeRecyclerFragment(), OnAgencyClickListener {

    /**
     * The host activity must implement this, or onAttach throws.
     */
    interface OnAgencySelectedListener {

        /**
         * The user selected a agency from the list
         *
         * @param agency the selected agency
         */
        fun onAgencySelected(agency: Agency?)
    }

    /**
     * Taken from the options menu. It is null until the menu is built or if the action view is not
     * a SearchView, so every use is null-safe.
     */
    private var searchView: SearchView? = null

    /**
     * Created on the first successful response, so getAdapter returns null until then.
     */
    private var adapter: AgencyAdapter? = null

    private var listener: OnAgencySelectedListener? = null

    /**
     * Passed to the adapter once, then refilled in place so the adapter keeps a valid reference.
     */
    private var agencies: ArrayList<Agency>? = null

    /**
     * Handle of the latest load, cancelled before a new load starts and in stopLoading.
     */
    private var loadTask: Future<*>? = null

    /**
     * Null when the host is not an AppCompatActivity or has no support action bar.
     */
    private val actionBarCompat get() = (activity as? AppCompatActivity)?.supportActionBar

    /**
     * The base class handles the response first. Only the agency load tag reaches handleResponse,
     * and the page number is ignored.
     */
    override fun onPageResponse(taskTag: String, response: Response?, page: Int) {
        super.onPageResponse(taskTag, response, page)
        if ("yFRf4Y7Q" == taskTag) {
            handleResponse(taskTag, response)
        }
    }

    override fun onTaskStarted(taskTag: String) {
        if ("yFRf4Y7Q" == taskTag) {
            showLoadingDefault()
        }
    }

    /**
     * A retry always reloads the whole list, whatever the page.
     */
    override fun retryTask(taskTag: String, page: Int) {
        if ("yFRf4Y7Q" == taskTag) {
            loadAgencies()
        }
    }

    /**
     * Forwards an adapter click to the host. It does nothing after onDetach has cleared the
     * listener.
     */
    override fun onAgencySelected(agency: Agency) {
        listener?.onAgencySelected(agency)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context !is OnAgencySelectedListener) {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
        listener = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu is never invoked and no search view exists.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first drops items added by other contributors, so only the search menu remains.
        menu.clear()
        inflater.inflate(R.menu.menu_search, menu)
        val context = appContext!!
        val searchService = context.getSystemService(Context.SEARCH_SERVICE)
        val searchManager = if (searchService is SearchManager) searchService else null
        val searchMenuItem = menu.findItem(R.id.mm_search)
        val view = searchMenuItem?.actionView
        searchView = if(view is SearchView) view else null
        // Passes null searchable info if the search service is unavailable.
        searchView?.setSearchableInfo(searchManager?.getSearchableInfo(activity?.componentName))
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Submit is consumed with no action, because filtering already runs on every text
            // change.
            override fun onQueryTextSubmit(query: String): Boolean {
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                if (newText != null) {
                    // Pull-to-refresh works only while the query is empty. Typing "a" disables it,
                    // and clearing the text enables it again.
                    getSwipeRefreshLayout()?.isEnabled = newText.isEmpty()
                    adapter?.filter?.filter(newText)
                }
                return true
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)?.apply {
            // The root must be focusable to receive the back-key events handled below.
            isFocusable = true
            isFocusableInTouchMode = true
            // On back-key release with an expanded search view, the view is iconified and the key
            // is consumed. Otherwise the key passes through.
            setOnKeyListener { v, keyCode, event ->
                if (event.action == KeyEvent.ACTION_UP && event.keyCode == KeyEvent.KEYCODE_BACK) {
                    if (searchView?.isIconified == false) {
                        searchView?.isIconified = true
                        return@setOnKeyListener true
                    }
                }
                false
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onResume() {
        super.onResume()
        AccessibilityUtils.setAccessibleTitleRes(activity, R.string.vendors_title)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The first call clears only the custom-view flag. The second replaces all options with
        // just show-title, so home-as-up must be enabled after it or it would be wiped.
        actionBarCompat?.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_CUSTOM)
        actionBarCompat?.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE)
        activity?.setTitle(R.string.vendors_title)
        actionBarCompat?.setDisplayHomeAsUpEnabled(true)
        actionBarCompat?.setHomeButtonEnabled(true)
    }

    public fun shouldShowEmptyView(): Boolean? {
        return false
    }

    override fun getSnackbarParent(): CoordinatorLayout {
        // Throws if called before the view exists or if the layout has no coordinator.
        return view?.findViewById<CoordinatorLayout>(ViewIds.coordinator)!!
    }

    public override fun isSwipeable(position: Int): Boolean {
        return false
    }

    public override fun isSwipeToDeleteEnabled(): Boolean {
        return false
    }

    override fun getScreenName() = "lista vendor"

    public override fun getAdapter(): RecyclerView.Adapter<*>? {
        return adapter
    }

    @LayoutRes
    public override fun getEmptyLayoutId(): Int {
        return R.layout.layout_no_vendors
    }

    @LayoutRes
    public override fun getLayoutId(): Int {
        return R.layout.fragment_base_list
    }

    public override fun getSmartRecyclerView(): SmartRecyclerView? {
        return view?.findViewById(ViewIds.recyclerView)
    }

    public override fun getSwipeRefreshLayout(): SwipeRefreshLayout? {
        return view?.findViewById<NestedSwipeRefreshLayout>(ViewIds.swipeRefreshLayout)
    }

    public override fun isRefreshEnabled(): Boolean {
        return true
    }

    public override fun isDataLoaded(): Boolean {
        return false
    }

    public override fun onDestroyView() {
        super.onDestroyView()
    }

    public override fun shouldShowDivider(): Boolean {
        return false
    }

    override fun stopLoading() {
        cancelLoad()
    }

    /**
     * Every page request reloads the full list.
     */
    override fun loadPage(page: Int) {
        loadAgencies()
    }

    fun loadAgencies() {
        // The running load is cancelled before loadTask is overwritten; otherwise its handle would
        // be lost and it could not be cancelled.
        cancelLoad()
        val context = appContext!!
        loadTask = launchTaskDefault(AgenciesLoader(context), true)
    }

    /**
     * Outcomes are checked in order: success fills the list, unauthorized logs out, a server
     * message is shown, and anything else, including a null response, shows a generic error for
     * this tag. The finally block hides loading on every path, even when the cast or a `!!`
     * throws.
     */
    fun handleResponse(taskTag: String, response: Response?) {
        try {
            if (response?.isSuccess == true) {
                val agenciesResponse = response as AgenciesResponse
                val loaded = agenciesResponse.agencies!!
                val current = agencies
                // The first response, or the same instance again, is kept as is. Otherwise the
                // existing list is cleared and refilled: with 5 current items and 7 loaded, the
                // list ends with the 7.
                if (current == null || current === loaded) agencies = loaded else { current.clear(); current.addAll(loaded) }
                // The adapter is built and bound only once. Later responses refill the list it
                // holds, and its filter rebuilds the shown copy for the typed query and notifies it.
                if (adapter == null) {
                    val context = attachedContext!!
                    val data = agencies ?: arrayListOf()
                    adapter = AgencyAdapter(context, data, this)
                    bindAdapter()
                }
                // Reapplies the typed query so a reload keeps the visible filter. The query is
                // null when no search view exists.
                adapter!!.filter.filter(searchView?.query)
                getSmartRecyclerView()?.recyclerView?.requestFocus()
            } else if (response?.isUnauthorized == true) {
                logout()
            } else if (response?.hasErrorMessage() == true) {
                // The message is dropped if the fragment is not attached and started.
                if (isAttachedAndStarted) {
                    val context = attachedContext!!
                    val message = response.errorMessage!!
                    AccessibilityUtils.showAppMessageText(context, message)
                }
            } else {
                showError(true, taskTag)
            }
        } finally {
            hideLoading()
        }
    }

    fun cancelLoad() {
        cancelTask(loadTask)
    }

    companion object {
        /**
         * Each instance starts with an empty arguments bundle.
         */
        fun newInstance(): Fragment {
            val arguments = Bundle()
            return AgenciesListFragment().setArgumentsOnce(arguments)
        }
    }
}
