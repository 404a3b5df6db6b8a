/*
 * Drives a place-search list. search stores the query and runs the cached Filter. The results
 * reach searchResults either through publishResults or through the geocoder callback, and
 * notifyDataSetChanged then rebuilds the rows. getItemCount must run before getItemViewType and
 * onBindViewHolder, because it sets the viewMode that both of them read to map positions to row
 * kinds. The click listener attached during binding reports rows to the listener or reruns the
 * filter for the show-more row. offlineMode decides whether a trailing extra row follows the
 * results.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import biz.zetesis.busfinderdroid.R
import androidx.core.content.ContextCompat

import it.fenvivo.generic.model.planner.SearchResult
import it.fenvivo.generic.rest.response.base.Response
import it.fenvivo.generic.rest.response.infomobile.TeseoPlacesResponse

/**
 * Lists place suggestions in one of four modes chosen in getItemCount: fixed rows only, recent
 * searches, search results, or a single no-match row. Filtering sets searchResults in
 * publishResults, or in the geocoder's reply to the latest query; null means no query is active.
 */
class PlacesAdapter(
    private val ctx: Context,
    private val showSelectOnMap: Boolean,
    private val showYourLocation: Boolean,
    private var recentSearches: ArrayList<SearchResult>?,
    private var listener: PlacesAdapterListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * Last query passed to search; the show-more row reruns the filter with it.
     */
    private var lastConstraint: CharSequence? = null
    private var searchResults: ArrayList<SearchResult>? = null

    /**
     * Created on the first getFilter call and reused afterwards, so every search goes through the
     * same Filter instance.
     */
    private var placesFilter: Filter? = null

    /**
     * Written in performFiltering on the filter's worker thread and read in the geocoder callback,
     * hence volatile; it identifies the newest query.
     */
    @Volatile
    private var latestQuery: String? = null

    private val locationService = LocationService.getInstance()

    private val networkState = AppSession.getInstance()

    /**
     * Set only as a side effect of getItemCount: VAR_ZERO fixed rows, VAR_ONE recent searches,
     * VAR_TWO results, VAR_THREE no match.
     */
    private var viewMode: Int = VAR_ZERO

    /**
     * Set by search and forced true by the show-more row; it is also passed to the GsPlaces
     * request and removes the trailing row under GsPlaces.
     */
    private var offlineMode = false

    /**
     * Row counts, 0 or 1, of the optional fixed rows that precede recent searches.
     */
    private val selectOnMapCount = if (showSelectOnMap) 1 else 0

    private val yourLocationCount = if (showYourLocation) 1 else 0

    override fun getItemCount(): Int {
        // Example: 5 results with offlineMode false give 6 rows, the last being the show-more or
        // header row; with offlineMode true and GsPlaces in use, 5 rows and no extra.
        return searchResults?.let {
            if (it.isEmpty()) {
                viewMode = VAR_THREE
                // No results
                1
            } else {
                viewMode = VAR_TWO
                // Search results
                it.size + if (offlineMode && networkState.usesGsPlaces()) 0 else 1
            }
        } ?: recentSearches?.let {
            if (it.isEmpty()) {
                viewMode = VAR_ZERO
                yourLocationCount + selectOnMapCount
            } else {
                // Example with both fixed rows and 3 recents: 6 rows, with the map at 0, your
                // location at 1, the recent-searches heading at 2 and the entries at 3 to 5.
                viewMode = VAR_ONE
                // Recent searches
                it.size + 1 + yourLocationCount + selectOnMapCount
            }
        } ?: let {
            viewMode = VAR_ZERO
            yourLocationCount + selectOnMapCount
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (viewMode) {
            // With both flags, the map is at 0 and your location at 1; with only one flag, that
            // row is at 0. With neither flag the count is 0, so this branch is never reached.
            VAR_ZERO -> {
                if (position == VAR_ZERO && showSelectOnMap)
                    TYPE_SEARCH_ON_MAP
                else
                    TYPE_SELECT_YOUR_POSITION
            }
            // The extra last row is show-more under GsPlaces with offlineMode false, and the
            // header when GsPlaces is not used. Under GsPlaces with offlineMode true the count has
            // no extra row, so the last position is a plain result.
            VAR_TWO -> if (position == itemCount - 1) {
                if (networkState.usesGsPlaces()) {
                    if (!offlineMode)
                        TYPE_SHOW_MORE // Show Places results
                    else
                        TYPE_SEARCH_RESULT
                } else
                    TYPE_PLACES_HEADER // Google header
            } else
                TYPE_SEARCH_RESULT
            VAR_THREE ->
                TYPE_NO_MATCH
            else -> {
                // Recent-search mode positions for the map, your-location and heading rows.
                // Example: with only the map shown, the map is 0, your location is -1 (never
                // matched) and the heading is 1. Every later position is a recent entry, typed as
                // a search result.
                var searchOnMap = VAR_NEG_ONE
                var yourLocation = VAR_NEG_ONE
                var suggestion = VAR_NEG_ONE

                if (showSelectOnMap) {
                    searchOnMap = VAR_ZERO
                    yourLocation = VAR_ONE
                    suggestion = VAR_TWO
                } else {
                    yourLocation = VAR_ZERO
                    suggestion = VAR_ONE
                }
                if (!showYourLocation) {
                    suggestion--
                    yourLocation = VAR_NEG_ONE
                }

                when (position) {
                    searchOnMap -> {
                        TYPE_SEARCH_ON_MAP
                    }
                    yourLocation -> {
                        TYPE_SELECT_YOUR_POSITION
                    }
                    suggestion -> {
                        TYPE_RECENT_SEARCH
                    }
                    else -> {
                        TYPE_SEARCH_RESULT
                    }
                }
            }
        }
    }

    /**
     * Under GsPlaces this sets offlineMode false, so an earlier show-more does not carry over to a
     * new query; otherwise it is set true.
     */
    fun search(constraint: CharSequence) {
        lastConstraint = constraint
        offlineMode = !networkState.usesGsPlaces()
        getFilter().filter(constraint)

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Assigned only on rows that bind a SearchResult; the click lambda below captures it from
        // this bind.
        lateinit var result: SearchResult

        when (viewMode) {
            VAR_ONE -> {
                // Same layout as in getItemViewType: starts at 0, 1, 2, shifts down for a hidden
                // map row, and drops your location to -1 when it is hidden.
                var searchOnMap = 0
                var yourLocation = 1
                var suggestion = 2

                if (!showSelectOnMap) {
                    searchOnMap -= 1
                    yourLocation -= 1
                    suggestion -= 1
                }

                if (!showYourLocation) {
                    suggestion -= 1
                    yourLocation = -1
                }

                when (position) {
                    searchOnMap -> {
                        // Searc on map
                    }
                    yourLocation -> {
                        // Your position
                    }
                    suggestion -> {
                        // Recent search
                    }
                    else -> {
                        // Entries start after the fixed rows and the heading; with both flags
                        // shown, position 3 maps to index 0. A failed cast or index is logged and
                        // the row stays unbound.
                        try {
                            result = recentSearches!![position - 1 - yourLocationCount - selectOnMapCount]
                            (holder as PlaceViewHolder).apply {
                                title?.text = result.primaryText
                                if (result.secondaryText.isNullOrEmpty())
                                    subtitle.visibility = View.GONE
                                else {
                                    subtitle.visibility = View.VISIBLE
                                    subtitle.text = result.secondaryText
                                }

                                if (result.isBusStop)
                                    icon.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.round_rect_accent_bus_white_36dp))
                                else
                                    icon.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.round_rect_gray_position_withe_36dp))
                            }

                        } catch (ex: Exception) {
                            Logger.logException(ex)
                        }
                    }
                }
            }
            VAR_TWO -> {
                // When this is true the count has no trailing row, so every position is a result;
                // otherwise the last position is left unbound here.
                val showPlacesResults = offlineMode && networkState.usesGsPlaces()
                if (position < itemCount - (if (showPlacesResults) 0 else 1)) {
                    result = searchResults!![position]
                    (holder as PlaceViewHolder).apply {
                        title?.text = result.primaryText
                        if (result.secondaryText.isNullOrEmpty())
                            subtitle.visibility = View.GONE
                        else {
                            subtitle.visibility = View.VISIBLE
                            subtitle.text = result.secondaryText
                        }

                        if (result.isBusStop)
                            icon.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.round_rect_accent_bus_white_36dp))
                        else
                            icon.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.round_rect_gray_position_withe_36dp))
                    }
                }
            }
        }

        // The type is read from the holder when the click happens, so it follows the type the
        // holder was last bound as.
        holder.itemView.setOnClickListener {
            when (holder.itemViewType) {
                TYPE_SEARCH_ON_MAP -> listener?.onSearchOnMap()
                TYPE_SHOW_MORE -> {
                    // Reruns the last query with offlineMode forced true, which under GsPlaces
                    // also removes the trailing show-more row from the count.
                    lastConstraint?.let {
                        offlineMode = true
                        getFilter().filter(it)
                    }
                }
                TYPE_SELECT_YOUR_POSITION -> listener?.onSelectYourPosition()
                TYPE_SEARCH_RESULT -> listener?.onResultSelected(result!!)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Search results fall to the default branch and use PlaceViewHolder, which recent
            // entries in VAR_ONE also bind into.
            TYPE_RECENT_SEARCH -> RecentSearchViewHolder(LayoutInflater.from(ctx).inflate(R.layout.layout_recent_searches, parent, false))
            TYPE_NO_MATCH -> NoResultsViewHolder(LayoutInflater.from(ctx).inflate(R.layout.layout_no_search_results, parent, false))
            TYPE_SEARCH_ON_MAP -> SearchOnMapViewHolder(LayoutInflater.from(ctx).inflate(R.layout.layout_searc_on_map, parent, false))
            TYPE_SELECT_YOUR_POSITION -> SelectPositionViewHolder(LayoutInflater.from(ctx).inflate(R.layout.layout_select_your_position, parent, false))
            TYPE_SHOW_MORE -> ShowMoreViewHolder(LayoutInflater.from(ctx).inflate(R.layout.layout_show_more_results, parent, false))
            TYPE_PLACES_HEADER -> HeaderViewHolder(LayoutInflater.from(ctx).inflate(R.layout.layout_places_google_header, parent, false))
            else -> PlaceViewHolder(LayoutInflater.from(ctx).inflate(R.layout.layout_place_suggestion, parent, false))
        }
    }

    override fun getFilter(): Filter {
        // Built once and stored in placesFilter by also, so later calls return the same object.
        return placesFilter ?: object : Filter() {
            /**
             * Runs on the Filter's worker thread; GsPlaces results are returned in FilterResults and
             * assigned in publishResults.
             */
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                var result: Response?
                latestQuery = constraint?.toString()
                constraint.let {
                    // Null or empty input has publishResults set searchResults to null, returning
                    // to recent searches.
                    if (it != null && it.isNotEmpty()) {
                        // Queries of one or two characters skip any request and reach the empty
                        // FilterResults below. publishResults then leaves the previous
                        // searchResults in place.
                        if (it.length > 2) {
                            // Launch search query
                            if (networkState.usesGsPlaces()) {
                                // Synchronous request, so the new list is ready before
                                // publishResults assigns it.
                                result = TeseoPlacesRequest(ctx, constraint.toString(), offlineMode).execute()

                                // A failed response, or one without places, yields an empty list,
                                // which getItemCount shows as the single no-match row.
                                val found = ArrayList<SearchResult>()
                                found.let {
                                    if (result?.isSuccess == true) {
                                        (result as TeseoPlacesResponse).places?.let {
                                            it.forEach { place ->
                                                found.add(
                                                    SearchResult(
                                                        place.id,
                                                        place.primaryText, place.secondaryText, null, null,
                                                        place.placeType
                                                    )
                                                )
                                            }
                                        }
                                    }
                                }
                                return FilterResults().apply { values = found; count = found.size }

                            } else {

                                // Geocoder path: the request is asynchronous, so this branch
                                // returns empty FilterResults and the callback fills the list
                                // itself.
                                val geoCodeRequest = GeocodeRequest2().apply {
                                    setBounds(LocationUtils.getConfiguredBounds())
                                    setRegion("IT")
                                    setLocationService(locationService)
                                    setQuery(constraint.toString())
                                }

                                placesClient.geocode(geoCodeRequest, { response: GeocodeResponse2<Place>? ->
                                    // A reply to a query that a newer one has replaced is dropped.
                                    if (constraint.toString() != latestQuery) return@geocode
                                    // The first reply creates the list, which moves the adapter
                                    // out of recent-search mode; later replies clear and refill
                                    // the same list. A null response leaves it empty, which shows
                                    // as no match.
                                    if (searchResults == null)
                                        searchResults = ArrayList()
                                    searchResults!!.let {
                                        it.clear()
                                        response?.let { response: GeocodeResponse2<Place> ->
                                            response.results?.forEach {
                                                searchResults!!.add(SearchResult(it.id, it.primaryText, it.secondaryText, it.position, it.viewport, null))
                                            }
                                        }
                                    }

                                    notifyDataSetChanged()
                                })
                            }
                        }

                    }

                    return FilterResults()
                }
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // The GsPlaces path and an empty query have their data ready here.
                @Suppress("UNCHECKED_CAST")
                (results?.values as? ArrayList<SearchResult>)?.let { searchResults = it }
                // A null or empty query always returns to recent searches, overriding any values
                // assigned above.
                if (constraint.isNullOrEmpty())
                    searchResults = null
                // Under the geocoder with a non-empty query nothing is refreshed here; the
                // callback calls notifyDataSetChanged when its reply arrives.
                if (networkState.usesGsPlaces() || constraint.isNullOrEmpty())
                    notifyDataSetChanged()
            }
        }.also { placesFilter = it }
    }

    /**
     * Returns 0 both when no query is active and when a query found nothing.
     */
    fun getSearchResultCount(): Int = searchResults?.size ?: 0

    interface PlacesAdapterListener {

        fun onResultSelected(result: SearchResult)

        fun onSelectYourPosition()

        fun onSearchOnMap()
    }

    class SearchOnMapViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class PlaceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * title may be missing from the layout and is written with safe calls; subtitle and icon
         * are declared non-null, so a layout lacking them fails when the holder is created.
         */
        val title: AppCompatTextView? = view.findViewById<AppCompatTextView>(ViewIds.tvTitle)

        val subtitle: AppCompatTextView = view.findViewById<AppCompatTextView>(ViewIds.tvSubtitle)

        val icon: AppCompatImageView = view.findViewById<AppCompatImageView>(ViewIds.ivSuggestion)
    }

    class RecentSearchViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class NoResultsViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class SelectPositionViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class ShowMoreViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * The VAR_* values serve both as viewMode values and as position indexes; the TYPE_* values
     * are the row view types.
     */
    companion object {

        private const val TYPE_SEARCH_RESULT = 2

        private const val TYPE_NO_MATCH = 3

        private const val TYPE_PLACES_HEADER = 4

        private const val TYPE_SELECT_YOUR_POSITION = 5

        private const val TYPE_SHOW_MORE = 6

        private const val TYPE_RECENT_SEARCH = 1

        private const val TYPE_SEARCH_ON_MAP = 0

        private const val VAR_ZERO = 0

        private const val VAR_ONE = 1

        private const val VAR_TWO = 2

        private const val VAR_THREE = 3

        private const val VAR_NEG_ONE = -1
    }
}
