/*
 * Lists departures at a stop, with an optional title row at position 0 and one row per stop time
 * showing headsign, line, agency, departure time, route colour and route icon. The constructor
 * builds a map from route id to Route once, and each bind looks up its row's route there, so rows
 * with no mapped route show empty route fields and default colour and icon. Row layouts differ by
 * whether the session has several vendors. Row taps go to the listener together with the route
 * found, which may be null.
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

class StopTimeAdapter2(
        private val stopTimes: List<SimpleStopTime>,
        private val routes: ArrayList<Route>,
        ctx: Context,
        private val listener: StopTimeListener? = null,
        private val showTitle: Boolean = true
) : BaseContextAdapter(ctx) {

    /**
     * Read from the session once, so the row layout does not change while this adapter lives.
     */
    private val multiVendor = AppSession.getInstance().isSingleVendor.not()

    /**
     * Keyed by route id, not stop id.
     */
    private val routeByStopId = HashMap<Long, Route?>()

    init {
        // With exactly one route, only the first stop time's route id is mapped, and it must not
        // be null; stop times with other route ids find no entry.
        if (routes.size == 1) {
            //single route, associate it to the route of the first stop time
            if (stopTimes.isNotEmpty()) {
                routeByStopId[stopTimes[0].getRouteId()!!] = routes[0]
            }
        } else {
            //we have several different trips, try to associate routes to each stop time
            stopTimes.mapNotNull { it.getRouteId() }.distinct().forEach { id ->
                val tripRoutes = routes.filter { it.id == id }
                // Ids with no matching route map to null, so their rows show no line name. Stop
                // times with no route id are left out.
                routeByStopId[id] = tripRoutes.getOrNull(0)
            }
        }
    }

    /**
     * An empty list gives no rows at all, not even the title; otherwise, for example, 5 stop times
     * with a title give 6 rows.
     */
    override fun getPageItemCount(): Int {
        if (stopTimes.isEmpty()) {
            return 0
        } else {
            return if (showTitle) stopTimes.size + 1 else stopTimes.size
        }
    }

    override fun bindPageItem(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == VIEW_TYPE_TITLE) {
            return
        }
        // Skips the title row, so position 1 binds stopTimes[0] when the title is shown.
        val index = if (showTitle) position - 1 else position
        val stopTime = stopTimes[index]
        val route = routeByStopId[stopTime.getRouteId()]
        val stopTimeViewHolder = holder as StopTimeViewHolder

        stopTimeViewHolder.stopName?.text = stopTime.getHeadsign()

        stopTimeViewHolder.lineName?.text = route?.shortName
        val agencyName = route?.agencyName ?: route?.agency?.name
        stopTimeViewHolder.agencyName?.text = agencyName
        stopTimeViewHolder.stopName?.contentDescription = stopTime.getHeadsign() + " " + context.getString(R.string.line_x, route?.shortName)

        // Holders are recycled, so any drawables left from an earlier row are cleared.
        stopTimeViewHolder.timeText?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)

        val realTime = stopTime.getRealtime()
        // A non-empty real-time value wins over the scheduled one; with neither, the time text is
        // empty.
        var estimatedDeparture = realTime.takeIf { !it.isNullOrEmpty() } ?: stopTime.getScheduled()
                ?: ""
        // Only values of exactly eight characters are shortened; other lengths are shown as they
        // are.
        if (estimatedDeparture.length == 8) {
            //20:00:00 => 20:00
            estimatedDeparture = estimatedDeparture.substring(0, 5)
        }

        // Both branches set the indicator, colour and typeface, so a recycled holder never keeps
        // the real-time style of an earlier row.
        if (!realTime.isNullOrEmpty()) {
            estimatedDeparture = context.getString(R.string.real_time_prefix, estimatedDeparture)
            stopTimeViewHolder.realTimeIndicator?.visibility = View.VISIBLE
            stopTimeViewHolder.timeText?.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
            stopTimeViewHolder.timeText?.setTypeface(Typeface.DEFAULT_BOLD)
        } else {
            stopTimeViewHolder.realTimeIndicator?.visibility = View.GONE
            stopTimeViewHolder.timeText?.setTextColor(Color.parseColor("#de000000"))
            stopTimeViewHolder.timeText?.setTypeface(Typeface.DEFAULT)
        }

        stopTimeViewHolder.timeText?.text = estimatedDeparture

        //load route color list item background
        val lineColor = ColorResolver.resolveColor(context, route?.color)
        // The route colour is blended into the row's background with LIGHTEN; the layout_bus view
        // must exist in both row layouts.
        stopTimeViewHolder.layout.background.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(lineColor, BlendModeCompat.LIGHTEN)


        // An empty colour string falls back to colorPrimary.
        val textColor = ColorResolver.resolveColor(context, "", R.color.colorPrimary)
        stopTimeViewHolder.agencyName?.setTextColor(textColor)

        stopTimeViewHolder.iconView?.setImageDrawable(ContextCompat.getDrawable(context, Route.iconForRouteType(route?.type)))

        // Each bind replaces the click listener, so a recycled row reports its current stop time
        // and route.
        holder.itemView.setOnClickListener {
            listener?.onStopTimeSelected(stopTime, route)
        }

    }

    /**
     * Despite the parameter name, this receives every type except the base loading type; any type
     * other than title or multi-vendor gets the single-vendor layout.
     */
    override fun createPageItemViewHolder(parent: ViewGroup, loadingViewType: Int): RecyclerView.ViewHolder {
        return when (loadingViewType) {
            VIEW_TYPE_TITLE -> {
                val inflate = LayoutInflater.from(context).inflate(R.layout.layout_title_ongoing_lines, parent, false)
                TitleViewHolder(inflate)
            }
            VIEW_TYPE_MULTI_VENDOR -> {
                val inflate = LayoutInflater.from(context).inflate(R.layout.layout_multivendor_time_list_item, parent, false)
                StopTimeViewHolder(inflate)
            }
            else -> {
                val inflate = LayoutInflater.from(context).inflate(R.layout.layout_time_list_item, parent, false)
                StopTimeViewHolder(inflate)
            }
        }
    }


    interface StopTimeListener {
        fun onStopTimeSelected(stopTime: SimpleStopTime, route: Route?)
    }

    class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class StopTimeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val stopName: AppCompatTextView? = itemView.findViewById<AppCompatTextView>(R.id.vTripDepartureStopName)
        val lineName: AppCompatTextView? = itemView.findViewById<AppCompatTextView>(R.id.vLineName)
        val agencyName: AppCompatTextView? = itemView.findViewById<AppCompatTextView>(R.id.vAgencyName)
        val realTimeIndicator: AppCompatTextView? = itemView.findViewById<AppCompatTextView>(R.id.vRealTimeIndicator)
        val timeText: AppCompatTextView? = itemView.findViewById<AppCompatTextView>(R.id.vTripDepartureTime)
        val layout = itemView.findViewById<ConstraintLayout>(R.id.layout_bus)!!
        val iconView: AppCompatImageView? = itemView.findViewById<AppCompatImageView>(R.id.vRouteIcon)
    }

    override fun getItemViewType(position: Int): Int {
        // The base loading type takes precedence; otherwise position 0 is the title when shown,
        // and all other rows take the session's vendor layout.
        val itemViewType = super.getItemViewType(position)
        if (itemViewType == loadingViewType) {
            return itemViewType
        }

        return when {
            //title row
            position == 0 && showTitle -> {
                VIEW_TYPE_TITLE
            }
            multiVendor -> {
                VIEW_TYPE_MULTI_VENDOR
            }
            else -> {
                VIEW_TYPE_SINGLE_VENDOR
            }
        }
    }

    /**
     * These values differ from each other and from the base loading type 345, so each row kind
     * maps to one holder.
     */
    companion object {
        private const val VIEW_TYPE_TITLE = 458
        private const val VIEW_TYPE_SINGLE_VENDOR = 743
        private const val VIEW_TYPE_MULTI_VENDOR = 4
    }
}
