/*
 * Paged RecyclerView adapter that lists stop times, optionally led by a title row. getItemViewType
 * chooses the base class's loading type, the title type or one of two item types, and
 * createPageItemViewHolder inflates the matching layout. bindPageItem moves the position past the
 * title and fills a row with headsign, route, agency, arrival time, colours and icon. A tap on a
 * row goes to the optional listener.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.RecyclerView
import biz.zetesis.busfinderdroid.R

class StopTimeAdapter(
    private val stopTimes: ArrayList<StopTime>,
    ctx: Context,
    private val listener: ResponseListener? = null,
    val showTitle: Boolean = true
) : BaseContextAdapter(ctx) {

    /**
     * Read once at construction from isSingleVendor. When it is true, rows get type 743, which
     * inflates layout_time_list_item; when it is false, they get type 4, which inflates the
     * multivendor layout.
     */
    private val multiVendor = AppSession.getInstance().isSingleVendor

    override fun getItemViewType(position: Int): Int {
        val baseType = super.getItemViewType(position)
        // Loading rows keep the base class's type so the base class can handle them.
        if (baseType == loadingViewType)
            return baseType
        // Type 458 marks the title row, which exists only at position 0 and only when showTitle is
        // true.
        return if (position == 0 && showTitle)
            458
        else {
            if (multiVendor)
                743
            else
                4
        }
    }

    override fun getPageItemCount(): Int {
        // An empty list gives no rows, so the title never appears alone; otherwise the title adds
        // one row, e.g. 3 stop times give 4 rows.
        if (stopTimes.isEmpty())
            return 0
        else if (showTitle) {
            return stopTimes.size + 1
        }
        return stopTimes.size
    }

    override fun bindPageItem(holder: RecyclerView.ViewHolder, position: Int) {
        // The title row has no data to bind.
        if (holder.itemViewType == 458)
            return
        var pos = position
        // Skip the title row: with showTitle, adapter position 1 maps to stopTimes[0].
        if (showTitle)
            pos -= 1
        val item = stopTimes[pos]
        val trip = item.getTrip()
        val routeName = RouteNameFormatter.formatRouteShortName(context, trip?.route)
        // Every non-title type is created as a TimeListItemHolder in createPageItemViewHolder,
        // which this cast relies on.
        with((holder as TimeListItemHolder)) {
            titleView?.text = trip?.headsign
            lineView?.text = routeName
            agencyView?.text = trip?.route?.agency?.name
            titleView?.contentDescription = "${context.getString(R.string.line_x, routeName)} ${trip?.headsign}"
            // Holders are recycled, so this clears any tracker icon left by an earlier imprecise
            // real-time row.
            timeView?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            // A real-time arrival is used before the scheduled one; a null result becomes an empty
            // string.
            var time = (if (item.hasRealtimeArrival())
                item.getRealtimeArrival()
            else
                item.getArrivalTime()) ?: ""
            // For example "14:05:30" becomes "14:05"; times of other lengths are shown as they
            // are.
            if (time.length == 8) {
                // Hours, minutes and seconds are expressed: show only hour and minute
                time = time.substring(0, time.length - 3)
            }
            if (item.hasRealtimeArrival()) {
                // A precise real-time value is wrapped in the real-time prefix string, while an
                // imprecise one keeps its text and gets the tracker icon instead.
                time = if (item.isRealtimePrecise()) {
                    context.getString(R.string.real_time_prefix, time)
                } else {
                    // Not considered too precise ==> add the tracker image
                    timeView?.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_small_tracker_accent
                        ), null, null, null
                    )
                    time
                }
                // Real-time rows show the alert and a bold primary-coloured time; the else branch
                // resets both, because the holder may have shown a real-time row before.
                alertView?.visibility = View.VISIBLE
                timeView?.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
                timeView?.typeface = Typeface.DEFAULT_BOLD
                // An empty or null advice clears the alert text.
                alertView?.text = item.getAdvice() ?: ""
            } else {
                alertView?.visibility = View.GONE
                // Near-black text at 0xde (about 87%) alpha for scheduled times.
                timeView?.setTextColor(Color.parseColor("#de000000"))
                timeView?.typeface = Typeface.DEFAULT
            }
            timeView?.text = time
            // Tints the row background with the route colour from ColorResolver, blended with
            // LIGHTEN.
            layout.background.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                ColorResolver.resolveColor(context, trip?.route?.color),
                BlendModeCompat.LIGHTEN
            )
            agencyView?.setTextColor(
                ColorResolver.resolveColor(
                    context,
                    "",
                    R.color.colorPrimary
                )
            )
            // The icon follows the route type; a missing trip or route passes a null type.
            icon?.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    Route.iconForRouteType(trip?.route?.type)
                )
            )
            // Set again on every bind so a recycled view reports the item it now shows.
            holder.itemView.setOnClickListener { v ->
                onStopTimeClick(item, v)
            }
        }
    }

    override fun createPageItemViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder =
        when (viewType) {
            // 743 and any unknown type inflate layout_time_list_item, 4 inflates the multivendor
            // layout and 458 inflates the title layout.
            743 -> TimeListItemHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.layout_time_list_item, parent, false)
            )
            4 -> TimeListItemHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.layout_multivendor_time_list_item,
                    parent,
                    false
                )
            )
            458 -> TitleHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.layout_title_ongoing_lines, parent, false)
            )
            else -> TimeListItemHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.layout_time_list_item, parent, false)
            )
        }

    /**
     * The view is not used; with no listener the click does nothing.
     */
    private fun onStopTimeClick(stopTime: StopTime, view: View?) {
        listener?.onStopTime(stopTime)
    }


    /**
     * Finds its child views once per holder. Every field but layout is nullable and is used with
     * ?. in bindPageItem, so a layout that lacks one of those views simply skips it.
     */
    class TimeListItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: AppCompatTextView? = view.findViewById(R.id.time_item_headsign)
        val lineView: AppCompatTextView? = view.findViewById(R.id.time_item_line_name)
        val agencyView: AppCompatTextView? = view.findViewById(R.id.time_item_agency_name)
        val alertView: AppCompatTextView? = view.findViewById(R.id.time_item_alert)
        val timeView: AppCompatTextView? = view.findViewById(R.id.time_item_time)
        val layout: View = view.findViewById<ConstraintLayout>(R.id.layout_bus)
        val icon: AppCompatImageView? = view.findViewById(R.id.time_item_route_icon)
    }

    class TitleHolder(view: View) : RecyclerView.ViewHolder(view)

    companion object
}
