/*
 * Feeds a RecyclerView with nearby stops, each row showing the stop name, distance in meters,
 * vehicle icon and an optional accessibility icon, and forwarding row and show-more clicks to an
 * optional NearStopListener. Only the row at position 0 can also show upcoming times: the first
 * one or two entries of stopTimes are each inflated into a fresh row view and placed into the
 * holder's two time frames. stops, stopTimes and isLoading are read only while binding, so after
 * changing them the caller has to notify the adapter for the change to appear. Whether time rows
 * use the single-vendor or the multivendor layout is fixed when the adapter is created.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.RecyclerView
import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.model.infomobile.Stop

/**
 * ctx is passed to BaseContextAdapter, and its context property supplies the inflater, strings,
 * colors and drawables used below.
 */
class NearStopAdapter(
    var stops: ArrayList<Stop>,
    ctx: Context,
    private val listener: NearStopListener?
) : BaseContextAdapter(ctx) {

    /**
     * Read once from the session at construction, so a later change of single-vendor mode is not
     * seen until a new adapter is built; true selects the simple time row without agency name or
     * route-type icon.
     */
    private val simpleLayout: Boolean = AppSession.getInstance().isSingleVendor

    /**
     * Upcoming times for the stop at position 0; only indexes 0 and 1 are ever displayed. Null or
     * empty hides the times block.
     */
    var stopTimes: ArrayList<StopTime>? = null

    /**
     * Volatile so that a write made on another thread is visible to the next bind on the main
     * thread. With the branches below, the times block is shown exactly when stopTimes has at
     * least one entry; isLoading only decides which else branch hides it.
     */
    @Volatile
    var isLoading: Boolean = false

    /**
     * Each inflated row is wrapped in a StopViewHolder so that binding reaches child views through
     * fields instead of searching again.
     */
    override fun createPageItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(context!!).inflate(R.layout.layout_near_stop_list_item, parent, false)
        return StopViewHolder(v)
    }

    /**
     * Count comes straight from stops; since stops is a public var, replacing or mutating it needs
     * a matching notify call on the adapter.
     */
    override fun getPageItemCount(): Int {
        return stops.size
    }

    /**
     * Fills the fields shared by every row first, then builds the times section only for position
     * 0; every field is set on each bind because holders are recycled between positions.
     */
    override fun bindPageItem(holder: RecyclerView.ViewHolder, position: Int) {
        val stop = stops[position]
        val h = holder as StopViewHolder
        h.nameView.text = stop.name
        // toInt truncates the distance, so 149.9 meters is shown as 149.
        h.distanceView.text = context.getString(R.string.format_meters_int, stop.distance?.toInt()) ?: ""
        h.busIcon.setImageDrawable(ContextCompat.getDrawable(context, Stop.getVehicleIcon(stop.vehicleType)))
        // A non-null value is treated as a drawable resource id for the accessibility icon.
        val accessibilityResId = stop.accessibilityIcon
        if (accessibilityResId != null) {
            h.accessibilityIcon.visibility = View.VISIBLE
            h.accessibilityIcon.setImageResource(accessibilityResId)
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the row keeps the same layout
            // whether or not a stop has the icon.
            h.accessibilityIcon.visibility = View.INVISIBLE
        }
        h.accessibilityIcon.contentDescription = stop.getAccessibilityLabel(context)

        // Listeners are reassigned on every bind, so a recycled holder reports the stop now at its
        // position; with a null listener clicks do nothing.
        h.layout.setOnClickListener { listener?.onStopClick(stop) }

        h.showMoreButton.setOnClickListener { listener?.onShowMoreClick(stop) }

        // Only position 0 gets the times block; every other row hides it in the last else branch.
        if (position == 0) {
            if (stopTimes != null || isLoading) {
                // Reached with non-null stopTimes, or with isLoading true and stopTimes possibly
                // null; both null and empty fall through to hiding the block.
                if (stopTimes != null && stopTimes!!.isNotEmpty()) {
                    val stopTime = stopTimes!![0]
                    val mode = BlendModeCompat.LIGHTEN
                    h.timesLayout.visibility = View.VISIBLE
                    h.time1Layout.visibility = View.VISIBLE
                    val timeItem: View
                    // A new row view is inflated on every bind, so no text, color, icon or
                    // typeface from an earlier bind can carry over into it.
                    if (simpleLayout) {
                        timeItem =
                            LayoutInflater.from(context).inflate(R.layout.layout_time_list_item, null)
                    } else {
                        // The multivendor row also shows the agency name and an icon for the route
                        // type; the as? cast leaves the icon untouched if iv_bus is missing or not
                        // an image view.
                        timeItem = LayoutInflater.from(context)
                            .inflate(R.layout.layout_multivendor_time_list_item, null)
                        (timeItem.findViewById<View>(ViewIds.tv_agency_name) as AppCompatTextView).text =
                            stopTime.getTrip()?.route?.agency?.name
                        (timeItem.findViewById<View>(R.id.iv_bus) as? AppCompatImageView)?.setImageDrawable(
                            ContextCompat.getDrawable(
                                context,
                                Route.iconForRouteType(stopTime.getTrip()?.route?.type)
                            )
                        )
                    }

                    (timeItem.findViewById<View>(ViewIds.tv_time) as AppCompatTextView?)?.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        null,
                        null
                    )
                    // The short name is used both as the visible label and in the headsign's
                    // content description, which is the line_x text, a space, then the headsign.
                    val routeShortName =
                        RouteNameFormatter.formatRouteShortName(context, stopTime.getTrip()?.route)
                    (timeItem.findViewById<View>(ViewIds.tv_route_name) as AppCompatTextView).text =
                        routeShortName
                    (timeItem.findViewById<View>(ViewIds.tv_headsign) as AppCompatTextView).text =
                        stopTime.getTrip()?.headsign
                    (timeItem.findViewById<View>(ViewIds.tv_headsign) as AppCompatTextView).contentDescription =
                        StringBuilder()
                            .append(context.getString(R.string.line_x, routeShortName))
                            .append(' ')
                            .append(stopTime.getTrip()?.headsign)
                            .toString()
                    // Route color of the trip, resolved by ColorResolver from the route's color
                    // value.
                    val color = ColorResolver.resolveColor(
                        context,
                        stopTime.getTrip()?.route?.color
                    )
                    // LIGHTEN keeps, per channel, the lighter of the route color and the pill
                    // background, so a dark background takes on the route color.
                    timeItem.findViewById<ConstraintLayout>(ViewIds.cl_route_name).background.colorFilter =
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, mode)
                    (timeItem.findViewById<View>(ViewIds.tv_agency_name) as AppCompatTextView?)?.setTextColor(
                        ColorResolver.resolveColor(
                            context,
                            "",
                            R.color.colorPrimary
                        )
                    )
                    // A realtime arrival, when present, takes precedence over the scheduled
                    // arrival time.
                    var timeCellText = if (stopTime.hasRealtimeArrival()) stopTime.getRealtimeArrival() else stopTime.getArrivalTime()
                    // A missing time becomes an empty cell instead of null text.
                    timeCellText = (timeCellText ?: "")
                    // Only an eight-character value is cut to its first five characters, for
                    // example "14:35:00" becomes "14:35"; "9:05:00" has seven characters and is
                    // kept unchanged.
                    if (timeCellText.length == 8) {
                        timeCellText = timeCellText.substring(0, 5)
                    }
                    // Realtime arrivals are styled bold in the primary color with the advice view
                    // shown; scheduled ones hide the advice and use the default typeface and a
                    // fixed dark color.
                    if (stopTime.hasRealtimeArrival()) {
                        // A precise realtime time gets a text prefix; an imprecise one gets the
                        // tracker icon at the start of the time text instead.
                        if (stopTime.isRealtimePrecise()) {
                            //Prefix the time with the real time label
                            timeCellText = context.getString(R.string.real_time_prefix, timeCellText)
                        } else {
                            //Add icon before hour
                            (timeItem.findViewById<View>(ViewIds.tv_time) as AppCompatTextView?)?.setCompoundDrawablesWithIntrinsicBounds(
                                ContextCompat.getDrawable(context, R.drawable.ic_small_tracker_accent),
                                null,
                                null,
                                null
                            )
                        }
                        (timeItem.findViewById<View>(ViewIds.tv_advice) as AppCompatTextView?)?.visibility = View.VISIBLE
                        // The advice view is visible for every realtime arrival, but its text is
                        // replaced only when advice is non-empty; otherwise it keeps the text of
                        // the freshly inflated layout.
                        if (!stopTime.getAdvice().isNullOrEmpty()) {
                            //Add advice (if found)
                            (timeItem.findViewById<View>(ViewIds.tv_advice) as AppCompatTextView?)?.text = stopTime.getAdvice()
                        }
                        (timeItem.findViewById<View>(ViewIds.tv_time) as AppCompatTextView?)?.setTextColor(
                            ContextCompat.getColor(context, R.color.colorPrimary)
                        )
                        (timeItem.findViewById<View>(ViewIds.tv_time) as AppCompatTextView?)?.setTypeface(Typeface.DEFAULT_BOLD)
                    } else {
                        (timeItem.findViewById<View>(ViewIds.tv_advice) as AppCompatTextView?)?.visibility = View.GONE
                        (timeItem.findViewById<View>(ViewIds.tv_time) as AppCompatTextView?)?.setTextColor(Color.parseColor("#de000000"))
                        (timeItem.findViewById<View>(ViewIds.tv_time) as AppCompatTextView?)?.setTypeface(Typeface.DEFAULT)
                    }

                    (timeItem.findViewById<View>(ViewIds.tv_time) as AppCompatTextView).text = timeCellText

                    // The frame is cleared before the row is added, so time1Layout holds only the
                    // row from the latest bind of position 0.
                    h.time1Layout.removeAllViews()
                    // The frame is made visible above, so the row appears as soon as it is
                    // attached.
                    h.time1Layout.addView(timeItem)
                    // Tapping the time row reports both the stop and this particular stop time.
                    timeItem.setOnClickListener { listener?.onStopTimeClick(stop, stopTime) }

                    // The second row is built only with at least two entries; entries after index
                    // 1 are never shown.
                    if (stopTimes!!.size > 1) {
                        h.time2Layout.visibility = View.VISIBLE
                        val stopTime2 = stopTimes!![1]
                        val timeItem2: View
                        if (simpleLayout) {
                            timeItem2 = LayoutInflater.from(context)
                                .inflate(R.layout.layout_time_list_item, null)
                        } else {
                            timeItem2 = LayoutInflater.from(context)
                                .inflate(R.layout.layout_multivendor_time_list_item, null)
                            (timeItem2.findViewById<View>(ViewIds.tv_agency_name) as AppCompatTextView).text =
                                stopTime2.getTrip()?.route?.agency?.name
                            (timeItem2.findViewById<View>(R.id.iv_bus) as? AppCompatImageView)?.setImageDrawable(
                                ContextCompat.getDrawable(
                                    context,
                                    Route.iconForRouteType(stopTime2.getTrip()?.route?.type)
                                )
                            )
                        }
                        (timeItem2.findViewById<View>(ViewIds.tv_time) as AppCompatTextView?)?.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            null,
                            null,
                            null
                        )
                        // The second row follows the same steps as the first, using stopTime2.
                        val routeShortName2 =
                            RouteNameFormatter.formatRouteShortName(context, stopTime2.getTrip()?.route)
                        (timeItem2.findViewById<View>(ViewIds.tv_route_name) as AppCompatTextView).text =
                            routeShortName2
                        (timeItem2.findViewById<View>(ViewIds.tv_headsign) as AppCompatTextView).text =
                            stopTime2.getTrip()?.headsign
                        (timeItem2.findViewById<View>(ViewIds.tv_headsign) as AppCompatTextView).contentDescription =
                            StringBuilder()
                                .append(context.getString(R.string.line_x, routeShortName2))
                                .append(' ')
                                .append(stopTime2.getTrip()?.headsign)
                                .toString()
                        // Same choice and trimming as for the first time, for example "08:10:30"
                        // becomes "08:10".
                        var timeCellText2: String? =
                            if (stopTime2.hasRealtimeArrival()) stopTime2.getRealtimeArrival() else stopTime2.getArrivalTime()
                        timeCellText2 = (timeCellText2 ?: "")
                        if (timeCellText2.length == 8) {
                            timeCellText2 = timeCellText2.substring(0, 5)
                        }
                        // Same realtime styling rules as the first row: prefix when precise,
                        // tracker icon when not, advice visible and bold primary text in both
                        // cases.
                        if (stopTime2.hasRealtimeArrival()) {
                            if (stopTime2.isRealtimePrecise()) {
                                //Prefix the time with the real time label
                                timeCellText2 =
                                    context.getString(R.string.real_time_prefix, timeCellText2)
                            } else {
                                //Add icon before hour
                                (timeItem2.findViewById<View>(ViewIds.tv_time) as AppCompatTextView?)?.setCompoundDrawablesWithIntrinsicBounds(
                                    ContextCompat.getDrawable(
                                        context,
                                        R.drawable.ic_small_tracker_accent
                                    ), null, null, null
                                )
                            }
                            (timeItem2.findViewById<View>(ViewIds.tv_advice) as AppCompatTextView?)?.visibility =
                                View.VISIBLE
                            // As with the first row, empty advice leaves the advice view showing
                            // the inflated layout's own text.
                            if (!stopTime2.getAdvice().isNullOrEmpty()) {
                                //Add advice (if found)
                                (timeItem2.findViewById<View>(ViewIds.tv_advice) as AppCompatTextView?)?.text =
                                    stopTime2.getAdvice()
                            }
                            (timeItem2.findViewById<View>(ViewIds.tv_time) as AppCompatTextView?)?.setTextColor(
                                ContextCompat.getColor(context, R.color.colorPrimary)
                            )
                            (timeItem2.findViewById<View>(ViewIds.tv_time) as AppCompatTextView?)?.setTypeface(
                                Typeface.DEFAULT_BOLD
                            )
                        } else {
                            (timeItem2.findViewById<View>(ViewIds.tv_advice) as AppCompatTextView?)?.visibility = View.GONE
                            (timeItem2.findViewById<View>(ViewIds.tv_time) as AppCompatTextView?)?.setTextColor(Color.parseColor("#de000000"))
                            (timeItem2.findViewById<View>(ViewIds.tv_time) as AppCompatTextView?)?.setTypeface(
                                Typeface.DEFAULT
                            )
                        }

                        (timeItem2.findViewById<View>(ViewIds.tv_time) as AppCompatTextView).text =
                            timeCellText2
                        // The route color is applied after the time text here, unlike the first
                        // row; the two steps touch different views, so their order has no effect.
                        val color2 = ColorResolver.resolveColor(
                            context,
                            stopTime2.getTrip()?.route?.color
                        )
                        timeItem2.findViewById<ConstraintLayout>(ViewIds.cl_route_name).background.colorFilter =
                            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color2, mode)
                        (timeItem2.findViewById<View>(ViewIds.tv_agency_name) as AppCompatTextView?)?.setTextColor(
                            ColorResolver.resolveColor(
                                context,
                                "",
                                R.color.colorPrimary
                            )
                        )
                        // As with the first row, the frame is cleared before the view is
                        // added.
                        h.time2Layout.removeAllViews()
                        // Added after clearing, so the frame never holds more than one time row.
                        h.time2Layout.addView(timeItem2)
                        // Tapping the second time row reports the stop with stopTime2.
                        timeItem2.setOnClickListener { listener?.onStopTimeClick(stop, stopTime2) }

                    } else {
                        // Hiding the frame leaves any earlier row inside it; that row is removed
                        // the next time two entries are bound.
                        h.time2Layout.visibility = View.GONE
                    }
                } else {
                    // stopTimes is null or empty, so there is no time to display.
                    h.timesLayout.visibility = View.GONE
                }
            } else {
                // Neither times nor a loading state are present, so the block stays hidden.
                h.timesLayout.visibility = View.GONE
            }
        } else {
            // Stop times are shown only for the first stop
            h.timesLayout.visibility = View.GONE
        }

    }

    /**
     * Callbacks for taps on a stop row, a time row and the show-more button; the adapter holds the
     * listener as nullable and skips calls when it is absent.
     */
    interface NearStopListener {

        /**
         * Fired when the main area of a stop row is tapped.
         */
        fun onStopClick(stop: Stop)

        /**
         * Fired for either of the two time rows of the first stop, with the stop time that row
         * shows.
         */
        fun onStopTimeClick(stop: Stop, stopTime: StopTime)

        /**
         * Fired by the show-more button of any stop row.
         */
        fun onShowMoreClick(stop: Stop)

    }

    /**
     * All child views are looked up once per inflated row; since each property is non-null, a
     * layout missing any of these ids makes construction fail with a NullPointerException.
     */
    class StopViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        /**
         * Root content of the row, used as the click target for the whole stop.
         */
        val layout: View = v.findViewById<ConstraintLayout>(ViewIds.layout_main)
        val nameView: AppCompatTextView = v.findViewById(ViewIds.tv_stop_name)
        val distanceView: AppCompatTextView = v.findViewById(ViewIds.tv_stop_distance)
        val busIcon: AppCompatImageView = v.findViewById(R.id.iv_bus)
        /**
         * Parent of both time frames; hiding it hides every time row at once.
         */
        val timesLayout: View = v.findViewById<LinearLayout>(ViewIds.layout_times)
        /**
         * Holds at most one time row at a time, the first entry of stopTimes.
         */
        val time1Layout: FrameLayout = v.findViewById(ViewIds.layout_time_1)
        /**
         * Holds the second entry of stopTimes when there is one.
         */
        val time2Layout: FrameLayout = v.findViewById(ViewIds.layout_time_2)
        val showMoreButton: AppCompatButton = v.findViewById(ViewIds.btn_show_more)
        val accessibilityIcon: AppCompatImageView = v.findViewById(ViewIds.iv_accessibility)

    }

}
