/*
 * Base fragment for planner results: it inflates the result layout, keeps a bottom sheet that
 * starts collapsed and cannot be hidden, and collapses it on back or home while it is expanded.
 * Subclasses supply the itinerary and the main button action. The itinerary list's adapter is
 * rebuilt from getItinerary on every resume, and its scroll listener is attached on resume and
 * detached on pause. The hosting context must implement OnItineraryListener, and drawItinerary and
 * leg selections are forwarded to it. View lookups go through a lazily filled cache that is
 * emptied when the view is destroyed.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import biz.zetesis.busfinderdroid.R
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import unnamed.BusItemView as BusIndicationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import it.fenvivo.generic.model.planner.SearchResult
import it.fenvivo.generic.views.NpaLinearLayoutManager

/**
 * Base fragment showing the itineraries found by the planner, with a bottom sheet.
 */
abstract class ItineraryResultFragment : BaseLocationFragment(), View.OnClickListener,
    ItineraryAdapter.OnLegSelectedListener {
    // The view cache.
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * The on fragment interaction listener.
     */
    private var listener: OnItineraryListener? = null

    /**
     * The bottom sheet behavior.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null

    /**
     * The on key listener.
     */
    private fun onBackKeyPressed(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Only the key-up of back is handled, so one press collapses the sheet once. The matching
        // key-down falls through with false.
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            // When the sheet is expanded, back collapses it and the event is consumed. Otherwise
            // false lets the host handle back as usual.
            if (bottomSheetBehavior != null && bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED
                return true
            }
        }
        return false
    }

    /**
     * Raises the header above the list while the list is scrolled.
     */
    private val itineraryScrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // canScrollVertically(-1) is true once the list has left its top. The header is then
            // raised 5 px above the list to show a shadow; for example, a list at 0 gives a header
            // at 5. Back at the top, the header drops to the list's elevation and the shadow goes
            // away.
            if (recyclerView.canScrollVertically(-1)) {
                ViewCompat.setElevation(
                    findCachedView<ConstraintLayout>(ViewIds.headerLayout)!!,
                    ViewCompat.getElevation(findCachedView<RecyclerView>(ViewIds.itineraryList)!!) + 5
                )
            } else {
                ViewCompat.setElevation(
                    findCachedView<ConstraintLayout>(ViewIds.headerLayout)!!,
                    ViewCompat.getElevation(findCachedView<RecyclerView>(ViewIds.itineraryList)!!)
                )
            }
        }
    }

    /**
     * The bottom sheet callback.
     */
    private val bottomSheetCallback = EmptyBottomSheetCallback()

    /**
     * Draw itinerary
     *
     * @param itinerary the itinerary to draw
     */
    fun drawItinerary(itinerary: Itinerary, isMainButtonShown: Boolean = true) {
        // The listener is null between onDetach and the next onAttach, so calls made then are
        // silently dropped.
        listener?.drawItinerary(itinerary, isMainButtonShown)
    }

    /**
     * On leg selected.
     *
     * @param departure   the departure location
     * @param destination the destination location
     */
    override fun onLegSelected(departure: SearchResult, destination: SearchResult, agencyId: String?) {
        // The event is logged even when no listener is attached and the selection goes nowhere.
        logEvent("acquista_pianifica")
        listener?.onLegSelected(departure, destination, agencyId)
    }

    /**
     * On click.
     *
     * @param v The view
     */
    override fun onClick(v: View?) {
        // Only the main button is handled; clicks from any other view are ignored.
        if (v?.id == R.id.btn_main) {
            onMainButtonClicked()
        }
    }

    /**
     * Clear views.
     */
    fun clearViews() {
        // The cached views belong to the destroyed hierarchy. Emptying the cache makes later
        // lookups resolve against the current view, or return null when there is none.
        viewCache.clear()
    }

    fun populateItinerary(itinerary: Itinerary) {
        // startTime and endTime must be non-null, or the !! throws before anything is drawn.
        findCachedView<TextView>(ViewIds.timeText)?.text = getString(
            R.string.departure_time_destination_time,
            TimeFormatter.format(itinerary.startTime!!),
            TimeFormatter.format(itinerary.endTime!!)
        )

        // One indicator is built per leg and appended to the path layout, after whatever children
        // it already holds. A null legs list adds nothing.
        itinerary.legs?.forEachIndexed { index, leg ->
            val legItemView: BaseOverlayLayout = if (leg.isWalk) {
                val walkingIndicationView = WalkingIndicatorView(attachedContext!!)
                // A missing duration counts as 0 seconds and so shows as 1 minute.
                val totalDuration = leg.durationSeconds ?: 0
                var duration: Int
                // Whole minutes are taken, rounding up only past a half minute. For example, 150 s
                // gives 2 (a remainder of 30 is not over 30), and 151 s gives 3. Anything under 60
                // s, zero included, shows 1.
                if (totalDuration >= 60) {
                    duration = totalDuration / 60
                    if (totalDuration % 60 > 30) duration++
                } else duration = 1
                walkingIndicationView.findCachedView<AppCompatTextView>(ViewIds.walkingTimeText)!!.text =
                    duration.toString()
                walkingIndicationView
            } else {
                val busIndicationView = BusIndicationView(attachedContext!!)
                busIndicationView.setBus(
                    RouteNameFormatter.formatShortRouteName(attachedContext!!, leg.routeShortName, leg.routeLongName))
                busIndicationView.setBusIcon(ItineraryLeg.modeIcon(leg.mode))
                // The route colour is applied to the bus background through a LIGHTEN blend
                // filter.
                val color = ColorResolver.resolveColor(attachedContext!!, leg.routeColor)
                busIndicationView.findCachedView<ConstraintLayout>(ViewIds.busBackground)!!.background
                    .setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.LIGHTEN))
                busIndicationView
            }
            // Every leg except the first shows its overlay.
            legItemView.setOverlayVisible(index > 0)
            // Leg views are added only when ViewUtils.isAccessibilityEnabled returns false.
            // Otherwise they are built but never attached.
            if (!ViewUtils.isAccessibilityEnabled(appContext!!)) {
                findCachedView<LinearLayout>(ViewIds.pathLayout)!!.addView(legItemView)
            }
        }
    }

    /**
     * On create.
     *
     * @param savedInstanceState The saved instance state
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is needed for onOptionsItemSelected to receive the home item that collapses the
        // sheet.
        setHasOptionsMenu(true)
    }

    /**
     * On create view.
     *
     * @param inflater           The layout inflater
     * @param container          The container
     * @param savedInstanceState The saved instance state
     * @return the view
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.fragment_planner_result, container, false)
        // The root must be focusable and hold focus, or the key listener never receives the back
        // key.
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        view.requestFocus()
        view.setOnKeyListener { v, keyCode, event -> onBackKeyPressed(v, keyCode, event) }

        // Set the list view layout manager.
        val layoutManager = NpaLinearLayoutManager(attachedContext)
        // The vertical list uses NpaLinearLayoutManager rather than the plain LinearLayoutManager.
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        (view.findViewById<View>(ViewIds.itineraryList) as RecyclerView).layoutManager = layoutManager

        // The sheet is set 10 px above the main button so that it draws over the button.
        ViewCompat.setElevation(
            view.findViewById(ViewIds.bottomSheet),
            ViewCompat.getElevation(view.findViewById(ViewIds.mainButton)) + 10
        )
        // The sheet starts collapsed and cannot be hidden. skipCollapsed is false, so the
        // collapsed state that back and home return to stays reachable. The callback reacts to
        // nothing.
        bottomSheetBehavior = BottomSheetBehavior.from(view.findViewById(ViewIds.bottomSheet))
        bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED
        bottomSheetBehavior!!.isHideable = false
        bottomSheetBehavior!!.skipCollapsed = false
        bottomSheetBehavior!!.setBottomSheetCallback(bottomSheetCallback)

        // Preset views configuration.
        view.findViewById<AppCompatButton>(ViewIds.mainButton).setOnClickListener(this)
        return view
    }

    /**
     * This throws if the coordinator cannot be found, for example before the view exists or after
     * onDestroyView.
     */
    override fun getSnackbarParent(): CoordinatorLayout = findCachedView<CoordinatorLayout>(ViewIds.coordinator)!!

    /**
     * On view created.
     *
     * @param view               The view
     * @param savedInstanceState The saved instance state
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Changes to the time text are announced assertively. The path strip is removed from
        // accessibility, along with all its children.
        ViewCompat.setAccessibilityLiveRegion(
            findCachedView<AppCompatTextView>(ViewIds.timeText)!!, ViewCompat.ACCESSIBILITY_LIVE_REGION_ASSERTIVE
        )
        ViewUtils.setImportantForAccessibilityRecursively(
            findCachedView<HorizontalScrollView>(ViewIds.layoutPathScroll)!!,
            ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO
        )
        // With accessibility on, the path strip, its layout and the time text are also made
        // non-focusable and non-clickable.
        if (ViewUtils.isAccessibilityEnabled(appContext!!)) {
            findCachedView<HorizontalScrollView>(ViewIds.layoutPathScroll)!!.isFocusable = false
            findCachedView<HorizontalScrollView>(ViewIds.layoutPathScroll)!!.isClickable = false
            findCachedView<LinearLayout>(ViewIds.pathLayout)!!.isFocusable = false
            findCachedView<LinearLayout>(ViewIds.pathLayout)!!.isClickable = false
            findCachedView<AppCompatTextView>(ViewIds.timeText)!!.isFocusable = false
            findCachedView<AppCompatTextView>(ViewIds.timeText)!!.isClickable = false
        }
    }

    /**
     * On attach.
     *
     * @param context The context
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching fails at once unless the host context implements OnItineraryListener.
        listener = if (context is OnItineraryListener) {
            context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    /**
     * On detach.
     */
    override fun onDetach() {
        // The listener is cleared before super.onDetach, so any later forwarding becomes a no-op.
        listener = null
        super.onDetach()
    }

    /**
     * On options item selected.
     *
     * @param item The menu item
     * @return True if option switch successful
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home collapses an expanded sheet and consumes the event. In every other case the default
        // handling runs.
        if (item.itemId == android.R.id.home && bottomSheetBehavior != null && bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * On pause.
     */
    override fun onPause() {
        // The scroll listener is removed here so that each onResume adds it only once.
        findCachedView<RecyclerView>(ViewIds.itineraryList)?.removeOnScrollListener(itineraryScrollListener)
        super.onPause()
    }

    /**
     * On resume.
     */
    override fun onResume() {
        super.onResume()
        // The adapter is rebuilt on every resume from getItinerary. The list must already be in
        // the view, or the !! throws.
        findCachedView<RecyclerView>(ViewIds.itineraryList)?.addOnScrollListener(itineraryScrollListener)
        findCachedView<RecyclerView>(ViewIds.itineraryList)!!.adapter =
            ItineraryAdapter(attachedContext!!, getItinerary(), this)
    }

    /**
     * Called on every onResume to build the list adapter.
     */
    abstract fun getItinerary(): Itinerary

    /**
     * Main button clicked
     */
    abstract fun onMainButtonClicked()

    /**
     * Find the view by the specified id.
     *
     * @param id the view id
     * @return the view view
     */
    open fun <T : View> findCachedView(id: Int): T? {
        // The cache is checked first. On a miss the lookup runs against the fragment's view, and
        // only non-null results are stored. Without a view it returns null. The cast is unchecked,
        // so asking for the wrong type fails at the caller's use of the result.
        var result = viewCache[id]
        if (result == null) {
            if (this.view != null) {
                result = (this.view!!.findViewById<View>(id))
                if (result != null) {
                    viewCache[id] = result
                }
            }
        }
        @Suppress("UNCHECKED_CAST")
        return result as T?
    }

    /**
     * On destroy view.
     */
    override fun onDestroyView() {
        // The cache is cleared after super, so no stale views survive into a recreated view.
        super.onDestroyView()
        clearViews()
    }

    /**
     * The on itinerary listener.
     */
    interface OnItineraryListener {
        /**
         * Draws the chosen itinerary.
         *
         * @param itinerary The itinerary
         * @param isMainButtonShown Is the main button shown?
         */
        fun drawItinerary(itinerary: Itinerary, isMainButtonShown: Boolean)

        /**
         * On leg selected
         *
         * @param departure   departure stop
         * @param destination destination stop
         */
        fun onLegSelected(departure: SearchResult, destination: SearchResult, agencyId: String?)
    }

    companion object {
    }

    override fun getFlag(): Boolean? = true
}
