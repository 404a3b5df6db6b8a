/*
 * Shows a time-sorted list of suggested trips in a RecyclerView, with a date heading before the
 * first trip of each day and one spacer row after the last item. The constructor sorts the trips
 * and builds two position-keyed maps (headings and trips) plus a row count. getItemViewType,
 * onCreateViewHolder and onBindViewHolder all read those maps. Binding a trip row fills in its
 * duration and times, then adds one walking or transit view per leg to a strip. It also writes a
 * spoken description for the row and wires the crowding tooltip. Only one tooltip is kept open at
 * a time through activeTooltip.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import biz.zetesis.busfinderdroid.R

import java.util.Calendar
import unnamed.BusItemView as BusIndicationView
import java.util.LinkedHashMap

class PathAdapter(private val context: Context, private val trips: ArrayList<ItineraryLeg2>, private val listener: OnTripSelectedListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The tooltip currently shown for any row, if one is. It is dismissed before a new one
     * replaces it and on any touch of a row that has crowding data.
     */
    private var activeTooltip: Tooltip? = null

    interface OnTripSelectedListener {
        fun onTripSelected(trip: ItineraryLeg2)
    }

    /**
     * Adapter position to date heading, for example 0 to "03-07-2024". Together with
     * tripsByPosition it covers every position from 0 to itemCount - 1, and the two key sets never
     * share a position.
     */
    private val dayTitles: MutableMap<Int, String> = LinkedHashMap()
    private val tripsByPosition: MutableMap<Int, ItineraryLeg2> = LinkedHashMap()
    /**
     * Heading rows plus trip rows, not counting the bottom spacer that getItemCount adds.
     */
    private var itemCount = 0
    /**
     * Holds the views of one trip row; onBindViewHolder casts to it only when the view type is
     * TRIP_ITEM_VIEW_TYPE.
     */
    private inner class SuggestedPathHolder constructor(view: View) : RecyclerView.ViewHolder(view) {
        val durationNumber: AppCompatTextView = view.findViewById(ViewIds.tv_duration_number)
        val durationUnit: AppCompatTextView = view.findViewById(ViewIds.tv_duration_unit)
        val locationTime: AppCompatTextView = view.findViewById(ViewIds.tv_location_time)
        val departureDestinationTime: AppCompatTextView = view.findViewById(ViewIds.tv_departure_destination_time)
        val layoutPath: LinearLayout = view.findViewById(ViewIds.layout_path)
        val layoutPathScroll: HorizontalScrollView = view.findViewById(ViewIds.layout_path_scroll)
        val crowdText: AppCompatTextView = view.findViewById(ViewIds.tv_crowd)
        val btnAboutCrowd: AppCompatImageButton = view.findViewById(ViewIds.btn_about_crowd)
    }

    private inner class DayTitleHolder constructor(view: View) : RecyclerView.ViewHolder(view) {
        val pathDay: AppCompatTextView = view.findViewById(ViewIds.tv_path_day)
    }

    private class EmptySpaceHolder constructor(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Orders trips by departure time; compareValues puts a null departureCalendar before any
     * non-null one.
     */
    private class TripComparator : Comparator<ItineraryLeg2> {
        override fun compare(o1: ItineraryLeg2, o2: ItineraryLeg2): Int {
            return compareValues(o1.departureCalendar, o2.departureCalendar)
        }
    }

    /**
     * Sorts first so that trips of the same day sit together, then hands out positions in one
     * pass. A new date takes two positions (heading, then trip); a repeated date takes one.
     * Example: trips on days A, A, B map to 0 heading A, 1 trip, 2 trip, 3 heading B, 4 trip,
     * giving itemCount 5.
     */
    init {
        if (trips.size > 1) {
            trips.sortWith(TripComparator())
        }
        var i = 0
        for (trip in trips) {
            // Calendar.MONTH counts from 0, hence the + 1; the result has the form "dd-MM-yyyy".
            val dayTitle = String.format("%02d-%02d-%04d", trip.departureCalendar!!.get(Calendar.DAY_OF_MONTH),
                    trip.departureCalendar!!.get(Calendar.MONTH) + 1,
                    trip.departureCalendar!!.get(Calendar.YEAR))
            // containsValue scans every heading, so each date gets one heading, placed before its
            // earliest trip.
            if (!dayTitles.containsValue(dayTitle)) {
                dayTitles[i++] = dayTitle
                tripsByPosition[i++] = trip
                itemCount += 2
            } else {
                tripsByPosition[i++] = trip
                itemCount += 1
            }
        }
    }

    /**
     * Any position missing from both maps is treated as the bottom spacer; with itemCount 5 that
     * is position 5.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            dayTitles.containsKey(position) -> DAY_TITLE_ITEM_VIEW_TYPE
            tripsByPosition.containsKey(position) -> TRIP_ITEM_VIEW_TYPE
            else -> BOTTOM_EMPTY_VIEW_TYPE
        }
    }

    /**
     * Spacer rows fall through the when and need no binding.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        when (holder.itemViewType) {
            DAY_TITLE_ITEM_VIEW_TYPE -> {
                (holder as DayTitleHolder).pathDay.text = dayTitles[pos]
            }
            TRIP_ITEM_VIEW_TYPE -> {
                val trip = tripsByPosition[pos]!!
                val itinerary = trip.itinerary!!
                val descriptionBuilder = StringBuilder()
                var unit = context.getString(R.string.min)
                // Duration is in seconds: below one minute it is shown as is, otherwise in rounded minutes
                val duration = itinerary.duration ?: 0
                val sDuration: String
                if (duration >= 60) {
                    val minutes = duration / 60
                    sDuration = (if (duration % 60 > 30) minutes + 1 else minutes).toString()
                } else {
                    sDuration = duration.toString()
                    unit = context.getString(R.string.sec)
                }
                holder as SuggestedPathHolder
                holder.durationNumber.text = sDuration
                // Values of three or more characters, such as "120", get the smaller text size so
                // they fit the space.
                if (sDuration.length > 2) {
                    holder.durationNumber.textSize = 16f
                } else {
                    holder.durationNumber.textSize = 24f
                }
                holder.durationUnit.text = unit
                holder.departureDestinationTime.text = context.getString(R.string.departure_time_destination_time,
                        TimeFormatter.format(itinerary.startTime!!), TimeFormatter.format(itinerary.endTime!!))
                // The spoken description starts with the duration; leg phrases, the origin line
                // and the time line are appended after it, in that order.
                descriptionBuilder.append("\n", sDuration, " ", unit)
                // The holder may be recycled from another trip, so leg views from the earlier bind
                // are removed first.
                holder.layoutPath.removeAllViews()
                val legs = itinerary.legs
                if (legs != null) {
                    var i = 0
                    // Goes from 0 to 1 after the first leg, so only the first leg sets the "time
                    // from location" line. A walking leg names the street of its first step; a
                    // transit leg names its from place.
                    var depSet = 0
                    for (leg: ItineraryLeg in legs) {
                        // i counts legs from 1. Legs after the first get the "then" joiner in the
                        // description and have their overlay made visible.
                        i++
                        if (i > 1) descriptionBuilder.append(context.getString(R.string._then_))
                        val appView: BaseOverlayLayout
                        if (leg.isWalk) {
                            if (depSet == 0) {
                                holder.locationTime.text = context.getString(R.string.time_from_location_params,
                                        TimeFormatter.format(leg.startTime!!), leg.steps?.get(0)?.streetName)
                                depSet++
                            }
                            appView = WalkingIndicatorView(context)
                            (appView.findCachedView(ViewIds.tv_walk_duration) as AppCompatTextView).text = leg.durationMinutes.toString()
                            descriptionBuilder.append(" ", context.getString(R.string.walk_for_x_min, leg.durationMinutes), " ")
                        } else {
                            if (depSet == 0) {
                                holder.locationTime.text = context.getString(R.string.time_from_location_params,
                                        TimeFormatter.format(leg.startTime!!), (if (leg.from != null) leg.from!!.name else null))
                                depSet++
                            }
                            val busIndicatorView = BusIndicationView(context)
                            appView = busIndicatorView
                            val route = leg.route
                            // Uses the short route when it is present, otherwise the long name,
                            // otherwise an empty string. The word "Linea" is then removed and the
                            // rest trimmed, so "Linea 5" becomes "5".
                            var busName = if (route.isNullOrEmpty()) leg.routeLongName ?: "" else route
                            if (busName.contains("Linea")) {
                                busName = busName.replace("Linea", "").trim()
                            }
                            busIndicatorView.setBus(busName)
                            busIndicatorView.setBusIcon(ItineraryLeg.modeIcon(leg.mode))
                            descriptionBuilder.append(context.getString(R.string._take_x_, leg.routeLongName ?: leg.route).toLowerCase())
                            // The route color is applied to the leg's background with a LIGHTEN
                            // blend filter, not set as the background itself.
                            val color = ColorResolver.resolveColor(context, leg.routeColor)
                            (appView.findCachedView(ViewIds.layout_route_background) as ConstraintLayout)
                                    .background
                                    .colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.LIGHTEN)
                        }
                        appView.setOverlayVisible(i > 1)
                        holder.layoutPath.addView(appView)
                    }
                }

                // A tap on the leg strip is passed on as a click on the whole row, so it reaches
                // onTripClick too.
                holder.layoutPath.setOnClickListener { view: View? -> holder.itemView.performClick() }
                holder.itemView.setOnClickListener { view: View? -> onTripClick(trip, view) }
                // Visibility is set in both branches because a recycled holder may still show
                // crowding data from its previous trip.
                val crowding = itinerary.crowding
                if (crowding != null) {
                    holder.btnAboutCrowd.setVisibility(View.VISIBLE)
                    holder.crowdText.setVisibility(View.VISIBLE)
                    holder.crowdText.text = crowding.message
                    val color = crowding.color
                    if (color != null) {
                        val colorValue: Int = Color.parseColor(color)
                        holder.btnAboutCrowd.setColorFilter(colorValue)
                        holder.crowdText.setTextColor(colorValue)
                    }

                    // The touch listener returns false, so the touch still goes on to the row's
                    // normal click handling after the tooltip is dismissed.
                    holder.itemView.setOnTouchListener { v: View?, event: MotionEvent? -> dismissTooltip(v, event) }
                    holder.btnAboutCrowd.setOnClickListener { v: View? -> showTooltip(holder, crowding, v) }
                } else {
                    holder.btnAboutCrowd.setVisibility(View.GONE)
                    holder.crowdText.setVisibility(View.GONE)
                }

                descriptionBuilder.append("\n", holder.locationTime.text.toString().toLowerCase())
                descriptionBuilder.append("\n", holder.departureDestinationTime.text.toString().toLowerCase())
                // The parts of the row are hidden from accessibility services, and the
                // contentDescription built above reads the whole row as one item instead.
                ViewCompat.setImportantForAccessibility(holder.durationNumber, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO)
                ViewUtils.setImportantForAccessibilityRecursively(holder.layoutPathScroll, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO)
                ViewCompat.setImportantForAccessibility(holder.durationUnit, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO)
                ViewCompat.setImportantForAccessibility(holder.locationTime, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO)
                // With accessibility on, the leg strip and its scroller can take neither focus nor
                // clicks, so focus stays on the row itself.
                if (ViewUtils.isAccessibilityEnabled(context)) {
                    holder.layoutPathScroll.isFocusable = false
                    holder.layoutPathScroll.isClickable = false
                    holder.layoutPath.isFocusable = false
                    holder.layoutPath.isClickable = false
                }

                holder.itemView.contentDescription = descriptionBuilder.toString()
            }
        }
    }

    private fun onTripClick(trip: ItineraryLeg2, view: View?) {
        listener?.onTripSelected(trip)
    }

    private fun dismissTooltip(v: View?, event: MotionEvent?): Boolean {
        if (activeTooltip != null) activeTooltip!!.dismiss()
        return false
    }

    /**
     * Any open tooltip is dismissed first, so at most one is shown. The new one is anchored below
     * this row's crowd button, shows the crowding mode message and closes itself after 4000 ms.
     */
    private fun showTooltip(holder: RecyclerView.ViewHolder, crowding: Crowding, v: View?) {
        activeTooltip?.dismiss()
        activeTooltip = Tooltip.of((holder as SuggestedPathHolder).btnAboutCrowd)
                .setCancelable(true)
                .setAutoDismiss(true, 4000L)
                .setAlign(Tooltip.Align.CENTER)
                .setSide(Tooltip.Side.BOTTOM)
                .setText(crowding.modeMessage)
                .setTextColor(ContextCompat.getColor(context, R.color.white))
                .setBackgroundColor(Color.parseColor("#4a4a4a"))
                .setCornerRadius(10)
                .setShadow(true)
                .setPadding(10, 10, 10, 10)
        activeTooltip?.show()
    }

    /**
     * Any type other than trip or spacer, meaning DAY_TITLE_ITEM_VIEW_TYPE, inflates the date
     * heading layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewTypeInt: Int): RecyclerView.ViewHolder {
        return when (viewTypeInt) {
            TRIP_ITEM_VIEW_TYPE -> SuggestedPathHolder(
                    LayoutInflater
                            .from(context)
                            .inflate(R.layout.layout_suggested_path, parent, false)
            )
            BOTTOM_EMPTY_VIEW_TYPE -> EmptySpaceHolder(
                    LayoutInflater
                            .from(context)
                            .inflate(R.layout.layout_bottom_empty_space_54dp, parent, false)
            )
            else -> DayTitleHolder(
                    LayoutInflater
                            .from(context)
                            .inflate(R.layout.layout_path_day_title, parent, false)
            )
        }
    }

    /**
     * Adds the spacer row only when there is at least one trip, so an empty list shows no rows at
     * all.
     */
    override fun getItemCount(): Int {
        return if (itemCount == 0) itemCount else itemCount + 1
    }

    companion object {
        private const val DAY_TITLE_ITEM_VIEW_TYPE = 124
        private const val TRIP_ITEM_VIEW_TYPE = 12
        private const val BOTTOM_EMPTY_VIEW_TYPE = 222
    }
}
