/*
 * A fragment where the user picks a departure and a destination, searches for ticket products
 * between them and sees the results, recent searches, or an explanation with a contact or app
 * button when nothing is sold. Endpoints come from fragment arguments, a recent search, or the
 * place picker, whose result may first be geocoded. Each change goes through `applySearchResult`
 * or the show*Text methods and then `refreshSearch`, which builds a `Search` and calls
 * `fetchProducts`. That launches a background task whose start and finish come back through
 * `onTaskStarted` and `onTaskFinished` by tag. The shared state is the departure, destination,
 * agency id and vendor fields, the one pending request, and a per-view cache of looked-up widgets.
 */
package unnamed

import android.app.Activity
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
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.core.view.ViewCompat
import io.objectbox.Box

import biz.zetesis.busfinderdroid.R

import it.fenvivo.generic.MyApplication
import it.fenvivo.generic.activities.PlacesAutocompleteActivity
import it.fenvivo.generic.model.planner.SearchResult
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.smarticket.ProductsResponse
import it.fenvivo.generic.rest.response.smarticket.SearchProductsByLocationResponse
import it.fenvivo.generic.utils.GsonWrapper
import it.fenvivo.generic.views.NpaLinearLayoutManager
import it.fenvivo.generic.views.SmartRecyclerView

import java.util.ArrayList
import java.util.concurrent.Future

class SearchTicketsFragment : BaseFragment(), View.OnClickListener, ProductListAdapter.ProductClickListener, RecentSearchAdapter.RecentSearchListener {
    /**
     * Set in `onAttach` from the host activity and cleared in `onDetach`, so calls through it are
     * skipped while the fragment is detached.
     */
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Created lazily in `onResume` from the session's recent searches and reattached on later
     * resumes instead of being rebuilt.
     */
    private var recentAdapter: RecentSearchAdapter? = null
    /**
     * Stays null until the first successful response, and `onResume` uses that to choose between
     * showing results or recent searches.
     */
    private var resultsAdapter: ProductListAdapter? = null
    /**
     * Cleared and refilled on every successful response rather than reassigned, so the field keeps
     * the same ArrayList instance that was passed to the adapter when it was created.
     */
    private var products: ArrayList<Product>? = null
    /**
     * The only in-flight search task; `fetchProducts` and `stopLoading` cancel it first, so at
     * most one search runs at a time.
     */
    private var pendingRequest: Future<*>? = null
    private var searchResultStore: Box<SearchResult>? = null
    /**
     * True only when `onCreate` read both endpoints from the arguments; it hides the recent-search
     * list and triggers an automatic search on resume.
     */
    private var hasArguments = false

    private var departure: SearchResult? = null
    private var destination: SearchResult? = null
    private var agencyId: String? = null
    private var search: Search? = null
    private var vendor: Vendor? = null

    /**
     * Maps view ids to views found in the current view hierarchy; it must be emptied in
     * `onDestroyView`, or views from a destroyed layout would be returned.
     */
    private val viewCache = mutableMapOf<Int,View?>()

    @Volatile
    private var active = true

    /**
     * Decides which endpoint a picked place fills: 12 fills the departure and any other value
     * fills the destination. `onClick` sets 12 or 73 before opening the picker.
     */
    private var searchMode = 12


    override fun getFlag(): Boolean? = true


    /**
     * The host activity must implement this, otherwise `onAttach` throws.
     */
    interface OnFragmentInteractionListener {
        fun onProductSelected(product: Product)
        fun onSelectVendor()
    }

    companion object {
        /**
         * With a null vendor the bundle stays empty, so `onCreate` finds neither argument set and
         * the fragment starts with no endpoints and no vendor.
         */
        fun newInstanceForVendor(v: Vendor? = null): Fragment {
            val b = Bundle()
            if (v != null) {
                b.putString("key_vendor", GsonWrapper.instance.toJson(v))
            }
            return SearchTicketsFragment().setArgumentsOnce(b)
        }

        /**
         * Both endpoints are stored as JSON, which makes `onCreate` set `hasArguments` and search
         * straight away. An empty agency id is never stored, so it reads back as null.
         */
        fun newInstanceForSearch(departure: SearchResult, destination: SearchResult, agencyId: String?): Fragment {
            val b = Bundle()
            b.putString("key_departure", GsonWrapper.instance.toJson(departure))
            b.putString("key_destination", GsonWrapper.instance.toJson(destination))
            if (!agencyId.isNullOrEmpty()) {
                b.putString("key_agency_id", agencyId)
            }
            return SearchTicketsFragment().setArgumentsOnce(b)
        }

        @JvmStatic
        private fun applyLocationResult(r: SearchResult, fragment: SearchTicketsFragment, x: GeocodeResponse) {
            val g = x.result
            r.setPosition(g.position)
            r.setViewport(g.viewport)
            if (fragment.searchResultStore() != null) {
                fragment.searchResultStore()!!.put(r)
            }
            fragment.applySearchResult(r)
        }

        @JvmStatic
        private fun saveRecentSearch(search: Search) {
            val recentSearches = AppSession.getInstance().recentTicketSearches
            val index = recentSearches.indexOf(search)
            if (index != -1) {
                recentSearches[index].creationTime = System.currentTimeMillis()
                AppSession.getInstance().saveRecentTicketSearches(recentSearches)
                return
            }
            recentSearches.add(search)
            // Example: with five stored searches, adding a sixth gives size 6. The list is sorted
            // descending by the natural order of `Search` and index 5, the last one after sorting,
            // is removed, leaving five.
            if (recentSearches.size > 5) {
                recentSearches.sortDescending()
                recentSearches.removeAt(5)
            }
            AppSession.getInstance().saveRecentTicketSearches(recentSearches)
        }

        @JvmStatic
        private fun onEmailVendorClick(fragment: SearchTicketsFragment, v: View?) {
            fragment.logEvent("invia_email_vendor")
            fragment.emailVendor(fragment.vendor!!)
        }

        @JvmStatic
        private fun onEmailAgencyClick(fragment: SearchTicketsFragment, agencies: List<Agency2?>, v: View?) {
            fragment.logEvent("invia_email_vendor")
            fragment.emailAgency(agencies[0]!!)
        }

        @JvmStatic
        private fun openAppOrStore(fragment: SearchTicketsFragment, str: String, v: View?) {
            var intent: Intent? = null
            val context = fragment.activity
            if (context != null) {
                // `getLaunchIntentForPackage` returns null when the package is not installed, and
                // that sends control to the store fallback below.
                context.packageManager?.let { pm ->
                    intent = pm.getLaunchIntentForPackage(str)
                }
            }
            if (intent != null) {
                intent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                fragment.startActivity(intent)
            } else {
                try {
                    intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$str"))
                    intent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    fragment.startActivity(intent)
                }
                catch(e: ActivityNotFoundException){
                    intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$str"))
                    intent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                    try {
                        fragment.startActivity(intent)
                    }
                    catch(e2: ActivityNotFoundException){
                        fragment.context?.let { ctx ->
                            Toast.makeText(ctx, R.string.couldnt_find_app_to_handle_request,
                                Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends each finished task to its handler by tag; tasks with any other tag get only the base
     * handling.
     */
    override fun onTaskFinished(tag: String, response: Response?, id: Int) {
        super.onTaskFinished(tag, response, id)
        if (tag == "73uTW") {
            handleProductsResponse(tag, response, id)
        } else if (tag =="TMX13z"){
            handleLocationResponse(tag, response, id)
        }
    }

    override fun onTaskStarted(tag: String) {
        super.onTaskStarted(tag)
        if (tag == "73uTW") {
            showLoadingDefault()
        } else if (tag == "TMX13z"){
            showLoadingDefault()
        }
    }

    /**
     * Only the location search tag is retried, and it reuses the current endpoints, which must
     * both be non-null at that point.
     */
    override fun retryTask(tag: String, page: Int) {
        when {
            "TMX13z" == tag -> fetchProducts(departure!!, destination!!, this.agencyId)
        }
    }

    /**
     * Called after the place picker, directly or after geocoding. It writes the result into the
     * endpoint chosen by `searchMode` and starts a new search when both endpoints are set.
     */
    fun applySearchResult(r: SearchResult) {
        if (searchMode == 12) {
            showDepartureText(r)
        } else {
            showDestinationText(r)
        }
        refreshSearch()
    }

    /**
     * Opens the box on first use. If the application's box store is null, the result stays null
     * and the lookup is tried again on the next call.
     */
    fun searchResultStore(): Box<SearchResult>? {
        if (searchResultStore == null) {
            searchResultStore = MyApplication.getBoxStore()?.boxFor(SearchResult::class.java)
        }
        return searchResultStore
    }

    /**
     * The host is notified first. The current search is then saved to the recent list on a
     * background executor, so the session write does not run on the calling thread.
     */
    override fun onProductSelected(product: Product) {
        listener?.onProductSelected(product)

        search?.let { s ->
            ExecutorHolder.getOrCreateExecutor().submit {
                saveRecentSearch(s)
            }
        }
    }

    override fun getSnackbarParent(): CoordinatorLayout {
        return findCachedView(R.id.coordinator) as CoordinatorLayout
    }

    /**
     * Every exit, including the early returns, passes through the `finally` block, so the loading
     * indicator is always hidden. A null response, or a failed one that is neither unauthorized
     * nor carrying a message, ends in `showError` for this tag.
     */
    fun handleProductsResponse(tag: String, response: Response?, id: Int) {
        try {
            if (response != null) {
                when {
                    response.isSuccess -> {
                        response as ProductsResponse
                        // The list is created on the first response only. Later responses clear
                        // and refill the same list and notify the existing adapter.
                        if (products == null) {
                            products = ArrayList()
                        }
                        products?.clear()
                        products?.addAll(response.products!!)
                        if (resultsAdapter == null) {
                            resultsAdapter = ProductListAdapter(attachedContext!!, products, this)
                            (findCachedView(R.id.srl_list) as SmartRecyclerView?)?.recyclerView?.adapter = resultsAdapter
                        } else {
                            resultsAdapter!!.notifyDataSetChanged()
                        }
                        findCachedView(R.id.srl_list)?.visibility = View.VISIBLE
                        return
                    }
                    response.isUnauthorized -> {
                        logout()
                        return
                    }
                    response.hasErrorMessage() -> {
                        if (isAttachedAndStarted) {
                            DialogHelper.showAppMessageText(attachedContext!!, response.errorMessage!!)
                        }
                        return
                    }
                }
            }
            showError(true, tag)
        } finally {
            hideLoading()
        }
    }

    /**
     * The recent search becomes the current search and its endpoints are shown as plain display
     * text, without the accessibility prefix used by the show*Text methods, before the search is
     * run again.
     */
    override fun onSearchSelected(search: Search) {
        this.search = search
        departure = search.departure
        destination = search.destination
        (findCachedView(R.id.et_departure) as AppCompatEditText).setText(departure!!.getDisplayText())
        (findCachedView(R.id.et_destination) as AppCompatEditText).setText(destination!!.getDisplayText())
        refreshSearch()
    }

    /**
     * Handles the location search. On success it fills the result list, and when the list is empty
     * it explains why and offers an action. Failure handling matches `handleProductsResponse`, and
     * the loading indicator is hidden on every path.
     */
    fun handleLocationResponse(tag: String, response: Response?, id: Int) {
        try {
            if (response != null) {
                when {
                    response.isSuccess -> {
                        response as SearchProductsByLocationResponse
                        val prods = if (response.products == null) {
                            ArrayList<Product>()
                        } else {
                            response.products!!
                        }
                        // A missing routes list is treated as empty, which leads to the generic
                        // "no companies" or vendor message below.
                        val routes = response.routes ?: ArrayList()

                        if (products == null) {
                            products = ArrayList()
                        }
                        products?.clear()
                        products?.addAll(prods)

                        if (resultsAdapter == null) {
                            resultsAdapter = ProductListAdapter(attachedContext!!, products, this)
                            (findCachedView(R.id.srl_list) as SmartRecyclerView?)?.recyclerView?.adapter = resultsAdapter
                        } else {
                            resultsAdapter!!.notifyDataSetChanged()
                        }

                        // With products present, the result list replaces both the recent searches
                        // and the empty-results panel.
                        if (prods.isNotEmpty()) {
                            findCachedView(R.id.srl_list)?.visibility = View.VISIBLE
                            findCachedView(R.id.rv_last_searches)?.visibility = View.GONE
                            findCachedView(R.id.empty_results)?.visibility = View.GONE

                            (findCachedView(R.id.tv_title) as AppCompatTextView).setText(R.string.tickets_title)
                        } else {
                            if (routes.isNotEmpty()) {
                                // Agencies are deduplicated before the first one is taken, so
                                // several routes run by the same agency still give one name.
                                val agencies = routes.map { r -> r.agency }.distinct()
                                val agencyName = agencies[0]!!.name
                                val agencyPackage = agencies[0]!!.appPackage
                                val thisAppName =
                                    getString(R.string.app_name_store)
                                // An agency with no app package is asked by email. An agency with
                                // a package gets a button that opens its app or its store page.
                                if (agencyPackage.isNullOrEmpty()) {

                                    (findCachedView(R.id.tv_title) as AppCompatTextView).setText(R.string.we_are_sorry)
                                    (findCachedView(R.id.tv_small_text) as AppCompatTextView).text = getString(
                                        R.string.x_doesnt_sell_tickets_yell_at_him,
                                        agencyName, thisAppName, agencyName, thisAppName
                                    )
                                    (findCachedView(R.id.btn_action) as AppCompatButton).visibility =
                                        View.VISIBLE
                                    (findCachedView(R.id.btn_action) as AppCompatButton).text =
                                        getString(R.string.write_mail)
                                    (findCachedView(R.id.btn_action) as AppCompatButton).setOnClickListener { v ->
                                        onEmailAgencyClick(
                                            this,
                                            agencies,
                                            v
                                        )
                                    }

                                } else {
                                    val agencyApp = agencies[0]!!.code
                                    (findCachedView(R.id.tv_title) as AppCompatTextView).setText(R.string.we_are_sorry2)
                                    (findCachedView(R.id.tv_small_text) as AppCompatTextView).text = getString(
                                        R.string.vendor_dont_use_teseo_use_his_app_instead,
                                        agencyName, thisAppName, agencyApp
                                    )
                                    (findCachedView(R.id.btn_action) as AppCompatButton).visibility =
                                        View.VISIBLE
                                    (findCachedView(R.id.btn_action) as AppCompatButton).text =
                                        getString(R.string.go_to_app_name, agencyApp)
                                    (findCachedView(R.id.btn_action) as AppCompatButton).setOnClickListener { v ->
                                        openAppOrStore(
                                            this,
                                            agencyPackage,
                                            v
                                        )
                                    }
                                }
                            } else {
                                (findCachedView(R.id.tv_title) as AppCompatTextView).setText(R.string.we_are_sorry)
                                // With no routes, the vendor this screen was opened for, if any,
                                // can be emailed. Otherwise the action button is hidden.
                                if (vendor != null) {
                                    (findCachedView(R.id.tv_small_text) as AppCompatTextView).text = getString(
                                        R.string.company_x_not_selling_tickets_for_path,
                                        vendor!!.name
                                    )
                                    (findCachedView(R.id.btn_action) as AppCompatButton).visibility =
                                        View.VISIBLE
                                    (findCachedView(R.id.btn_action) as AppCompatButton).text =
                                        getString(R.string.write_mail)
                                    (findCachedView(R.id.btn_action) as AppCompatButton).setOnClickListener { v ->
                                        onEmailVendorClick(
                                            this,
                                            v
                                        )
                                    }
                                } else {
                                    (findCachedView(R.id.tv_small_text) as AppCompatTextView).setText(R.string.no_companies_sell_ticket_for_path)
                                    (findCachedView(R.id.btn_action) as AppCompatButton).visibility =
                                        View.GONE
                                }
                            }
                            // Every empty-result case ends by showing only the empty-results
                            // panel.
                            findCachedView(R.id.rv_last_searches)?.visibility = View.GONE
                            findCachedView(R.id.srl_list)?.visibility = View.GONE
                            findCachedView(R.id.empty_results)?.visibility = View.VISIBLE
                        }

                        return
                    }
                    response.isUnauthorized -> {
                        logout()
                        return
                    }
                    response.hasErrorMessage() -> {
                        if (isAttachedAndStarted) {
                            DialogHelper.showAppMessageText(attachedContext!!, response.errorMessage!!)
                        }
                        return
                    }
                }
            }
            showError(true, tag)
        } finally {
            hideLoading()
        }
    }

    /**
     * Cancels any running search, resolves "my position" endpoints, and launches the request only
     * when both endpoints have a position. Otherwise it hides the loader and shows a waiting
     * notice.
     */
    fun fetchProducts(departure: SearchResult, destination: SearchResult, agencyId: String?) {
        cancelPendingRequest()

        // A "my position" endpoint takes the last known location when one exists; otherwise the
        // position it already holds is used, and with none the search stops with a waiting notice.
        if (departure.isMyPosition) {
            // The host activity must implement `AppInteractionListener` to supply a location; if
            // it does not, the endpoint keeps the position it already had.
            val location = (activity as? AppInteractionListener)?.currentLocation
            if (location != null) {
                departure.setPosition(location.toLatLng())
            }
        }

        if (destination.isMyPosition) {
            val location = (activity as? AppInteractionListener)?.currentLocation
            if (location != null) {
                destination.setPosition(location.toLatLng())
            }
        }

        val depPos = departure.getPosition()
        val destPos = destination.getPosition()
        if (depPos == null || destPos == null) {
            hideLoading()
            if (isAttachedAndStarted) {
                Toast.makeText(attachedContext!!, R.string.waiting_position, Toast.LENGTH_SHORT).show()
            }
            return
        }
        // The task is stored so the next search or `stopLoading` can cancel it.
        pendingRequest = launchTaskDefault(TicketSearchRequest(appContext!!, depPos, destPos,
            departure.getViewport(), destination.getViewport(), agencyId), true)
    }

    /**
     * The mode is stored before the picker opens because the result comes back later, in
     * `onActivityResult`, with no hint of which field was tapped.
     */
    fun openPlacePicker(searchMode: Int) {
        this.searchMode = searchMode
        PlacesAutocompleteActivity.startForResult(attachedContext!!, this, true, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 121 with an OK result is handled; a cancelled picker changes nothing.
        if(requestCode == 121 && resultCode == Activity.RESULT_OK){
            val resultJson = data?.getStringExtra("result")
            val r = GsonWrapper.instance.fromJson(resultJson, SearchResult::class.java)!!
            // Geocoding is needed only for a place that is not "my position", has an id, and lacks
            // a position or a viewport. Example: a result with a place id but no viewport is
            // geocoded, while one with both position and viewport is applied directly.
            if( !r.isMyPosition && ( r.getPosition() == null || r.getViewport() == null ) && !r.placeId.isNullOrEmpty() ) { //If result is from autocomplete we need data from API
                val request = GeocodeRequest(r.placeId!!)
                placesClient.geocode(request) { x ->
                    run {
                        applyLocationResult(r,this,x)
                    }
                }
            }
            else {
                // A "my position" pick while the host is not ready only asks the host to refresh;
                // this result is not applied.
                if(r.isMyPosition && (activity as? BaseLocationFragment.FragmentHostListener)?.isHostReady() != true){
                    (activity as? BaseLocationFragment.FragmentHostListener)?.notifyHostRefresh()
                }
                else{
                    applySearchResult(r)
                }
            }
        }

    }

    /**
     * Fails fast when attached to a host that does not implement the listener interface.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onClick(v: View?) {
        // Example: tapping the destination field opens the picker in mode 73, so the returned
        // place goes through `showDestinationText`.
        when (v?.id) {
            R.id.btn_select_vendor -> listener?.onSelectVendor()
            R.id.btn_swap -> swapStations()
            R.id.et_departure -> {
                openPlacePicker(12)
            }
            R.id.et_destination -> {
                openPlacePicker(73)
            }
        }
    }

    /**
     * Endpoint arguments take priority. A vendor argument is read only when the departure or
     * destination argument is missing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        if (hasAllArguments("key_departure", "key_destination")) {
            val dis = requireArguments().getString("key_departure")!!
            val des = requireArguments().getString("key_destination")!!
            departure = GsonWrapper.instance.fromJson(dis, SearchResult::class.java)
            destination = GsonWrapper.instance.fromJson(des, SearchResult::class.java)
            hasArguments = true

            // The agency id is optional, because the factory stores it only when it is non-empty.
            if (requireArguments().containsKey("key_agency_id")) {
                agencyId = requireArguments().getString("key_agency_id")
            }
        }
        else if(hasAllArguments("key_vendor")){
            val v = requireArguments().getString("key_vendor")!!
            vendor = GsonWrapper.instance.fromJson( v, Vendor::class.java )
        }

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Empties the menu passed in, so this screen shows no option items of its own.
        menu.clear()
    }

    /**
     * Wires the shared click handler to the two endpoint fields, the swap button and the vendor
     * button.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_search_tickets, container, false)
        ViewCompat.setImportantForAccessibility(v.findViewById<AppCompatTextView>(R.id.tv_from), ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO)
        ViewCompat.setImportantForAccessibility(v.findViewById<AppCompatTextView>(R.id.tv_to), ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO)
        (v.findViewById<SmartRecyclerView>(R.id.srl_list))?.setEmptyView(R.layout.layout_no_product_research_results)
        v.findViewById<RecyclerView>(R.id.rv_last_searches)?.layoutManager = NpaLinearLayoutManager(attachedContext!!, LinearLayoutManager.VERTICAL, false)
        v.findViewById<SmartRecyclerView>(R.id.srl_list)?.recyclerView?.layoutManager = NpaLinearLayoutManager(attachedContext!!, LinearLayoutManager.VERTICAL, false)
        // Vendor selection is offered only when no vendor was given and the session allows
        // choosing an agency.
        v.findViewById<ConstraintLayout>(R.id.layout_vendor).visibility = if(vendor == null && AppSession.getInstance().canSelectAgencyForTickets) View.VISIBLE else View.GONE
        // Recent searches are hidden when the screen was opened with endpoints, because a search
        // starts on its own in that case.
        v.findViewById<RecyclerView>(R.id.rv_last_searches).visibility = if (hasArguments) View.GONE else View.VISIBLE //if has arguments, don't show last searches

        v.findViewById<AppCompatEditText>(R.id.et_departure).setOnClickListener(this)
        v.findViewById<AppCompatEditText>(R.id.et_destination).setOnClickListener(this)
        v.findViewById<AppCompatImageButton>(R.id.btn_swap).setOnClickListener(this)
        v.findViewById<AppCompatButton>(R.id.btn_select_vendor).setOnClickListener(this)

        return v
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * The info dialog is shown, and the item is still passed to the base implementation, whose
     * result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.mm_search_ticket_options -> {
                DialogHelper.showAppMessage(attachedContext!!, R.string.info, true)
            }
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Sets the title from the vendor, then restores either the result list or the recent-search
     * list, depending on whether results were ever received.
     */
    override fun onResume() {
        super.onResume()
        val v = vendor
        if(v != null) {
            activity?.setTitle(v.name!!)
            DialogHelper.setAccessibleTitle(activity, v.name!!)
        } else {
            activity?.setTitle(R.string.where_we_go)
            DialogHelper.setAccessibleTitleRes(activity, R.string.where_we_go)
        }

        if (resultsAdapter != null) {
            (findCachedView(R.id.srl_list) as SmartRecyclerView).visibility = View.VISIBLE
            (findCachedView(R.id.srl_list) as SmartRecyclerView).recyclerView.adapter = resultsAdapter
        } else {
            (findCachedView(R.id.srl_list) as SmartRecyclerView).visibility = View.GONE
            if (recentAdapter != null) {
                (findCachedView(R.id.rv_last_searches) as RecyclerView).adapter = recentAdapter
            } else {
                val showData = AppSession.getInstance().recentTicketSearches
                // The session's list is sorted descending before the adapter is built, the same
                // order `saveRecentSearch` uses when trimming.
                showData.sortDescending()
                recentAdapter = RecentSearchAdapter(showData, attachedContext!!, this)
                (findCachedView(R.id.rv_last_searches) as RecyclerView).adapter = recentAdapter
            }
            (findCachedView(R.id.rv_last_searches) as RecyclerView).visibility = View.VISIBLE
        }

        // Starts the search from the argument endpoints on the first resume only, because
        // `refreshSearch` sets `search` once both endpoints exist.
        if (hasArguments && search == null) {
            refreshSearch()
        }
    }

    override fun onStart() {
        super.onStart()
        // With arguments, both endpoints were set together in `onCreate`, so the non-null
        // assertions hold here.
        if (hasArguments) {
            this.showDepartureText(this.departure!!)
            this.showDestinationText(this.destination!!)
        }
    }

    /**
     * Composes an email to the agency's address with the app's contact address in BCC. The mailto
     * data on an ACTION_SENDTO intent limits the chooser to apps that handle mailto links.
     */
    fun emailAgency(agencySt: Agency2) {
        try {
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.parse("mailto:")
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(agencySt.email))
            intent.putExtra(Intent.EXTRA_BCC, arrayOf(getString(R.string.contact_email)))
            intent.putExtra(Intent.EXTRA_SUBJECT,
                getString(R.string.contact_vendor_title, getString(R.string.app_name_store)))
            intent.putExtra(
                Intent.EXTRA_TEXT, getString(
                    R.string.contact_vendor_body, agencySt.name,
                    getString(R.string.app_name_store), getString(R.string.app_name_store),
                    getString(R.string.contact_email)
                )
            )
            startActivity(Intent.createChooser(intent, getString(R.string.send_with)))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }

    }

    /**
     * Same as `emailAgency` but without a body text; a missing handler is only logged.
     */
    fun emailVendor(vendor: Vendor) {
        try {
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.parse("mailto:")
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(vendor.email))
            intent.putExtra(Intent.EXTRA_BCC, arrayOf(getString(R.string.contact_email)))
            intent.putExtra(Intent.EXTRA_SUBJECT,
                getString(R.string.contact_vendor_title, getString(R.string.app_name_store)))
            startActivity(Intent.createChooser(intent, getString(R.string.send_with)))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }

    }

    /**
     * Stores the result as the departure and writes it into the field. When accessibility is
     * enabled, a localized "departure" label is added in front, and "my position" is shown as the
     * localized "your position" text.
     */
    fun showDepartureText(result: SearchResult) {
        departure = result
        val sb = StringBuilder()
        if (ViewUtils.isAccessibilityEnabled(appContext!!)) {
            sb.append(getString(R.string.departure), " ")
        }
        if (departure != null && departure!!.isMyPosition) {
            sb.append(getString(R.string.your_position))
        } else {
            sb.append(departure?.getDisplayText())
        }
        (findCachedView(R.id.et_departure) as AppCompatEditText).setText(sb.toString())
    }

    /**
     * Mirror of `showDepartureText` for the destination field.
     */
    fun showDestinationText(result: SearchResult) {
        destination = result
        val sb = StringBuilder()
        if (ViewUtils.isAccessibilityEnabled(appContext!!)) {
            sb.append(getString(R.string.destination), " ")
        }
        if (destination != null && destination!!.isMyPosition) {
            sb.append(getString(R.string.your_position))
        } else {
            sb.append(destination?.getDisplayText())
        }
        (findCachedView(R.id.et_destination) as AppCompatEditText).setText(sb.toString())
    }

    /**
     * The button turns between 0 and 180 degrees on each swap, but only when at least one endpoint
     * is set.
     */
    fun swapStations() {
        if(departure != null || destination != null) {
            if ((findCachedView(R.id.btn_swap) as AppCompatImageButton).rotation == 0f) {
                (findCachedView(R.id.btn_swap) as AppCompatImageButton).animate().rotation(180f).setDuration(200).start()
            } else {
                (findCachedView(R.id.btn_swap) as AppCompatImageButton).animate().rotation(0f).setDuration(200).start()
            }
        }
        // Both new objects are built before either field is overwritten, because
        // `showDepartureText` replaces `departure`, which the second step still needs.
        val tempDeparture = if (departure != null) SearchResult(departure!!) else null
        val tempDestination = if (destination != null) SearchResult(destination!!) else null
        // Example: with only a departure set, the departure field is cleared and the old departure
        // moves to the destination field, so `refreshSearch` below does nothing.
        if (tempDestination != null) {
            showDepartureText(tempDestination)
        } else {
            departure = null
            (findCachedView(R.id.et_departure) as AppCompatEditText).setText("")
        }
        if (tempDeparture != null) {
            showDestinationText(tempDeparture)
        } else {
            destination = null
            (findCachedView(R.id.et_destination) as AppCompatEditText).setText("")
        }
        refreshSearch()
    }

    /**
     * Runs only when both endpoints exist. An explicit agency id wins over the vendor's code, and
     * with neither the id passed on is null.
     */
    fun refreshSearch() {
        if (departure != null && destination != null) {
            search = Search(departure!!, destination!!)
            showLoadingDefault()
            fetchProducts(departure!!, destination!!, if(agencyId == null) vendor?.code else agencyId)
        }
    }

    fun clearViews() {
        viewCache.clear()
    }

    /**
     * Cancels the running search when the base class asks to stop loading.
     */
    override fun stopLoading() {
        cancelPendingRequest()
    }

    /**
     * Returns a cached view when there is one, otherwise looks it up in the current view
     * hierarchy. Ids not found are not cached and are looked up again on each call, and the result
     * is null while there is no view.
     */
    fun findCachedView(id: Int) : View? {
        var view = viewCache[id]
        if( view == null ) {
            val v = getView()
            if (v != null) {
                view = v.findViewById(id)
                if (view != null) {
                    viewCache[id] = view
                }
            }
        }
        return view
    }

    /**
     * Hands the pending request to the base class to cancel; `pendingRequest` itself is not reset.
     */
    fun cancelPendingRequest() {
        cancelTask(pendingRequest)
    }

    override fun getScreenName(): String {
        return "scegli una tratta"
    }

    /**
     * The cache is cleared together with the view hierarchy, so the next view created does not
     * reuse widgets from the old layout.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}
