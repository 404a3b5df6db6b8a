/*
 * Shows the legs of an itinerary as a RecyclerView list, one row per leg, with a transit layout
 * for legs whose isTransit is true and a walking layout for the rest. getItemViewType picks the
 * type, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it in, looking
 * at the previous and next legs to decide end labels, times and the colours of the connector
 * lines. One tooltip, held in balloon, is shared by all rows, so opening one closes the last. A
 * click on a transit row's purchase button turns the leg's two stops into SearchResult values and
 * passes them to the listener.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import biz.zetesis.busfinderdroid.R
import androidx.core.content.ContextCompat
import androidx.core.content.ContextCompat.getDrawable
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import it.fenvivo.generic.model.planner.SearchResult
import org.xms.g.maps.model.LatLng

class ItineraryAdapter(
        private val ctx: Context,
        private var itinerary: Itinerary,
        private val listener: OnLegSelectedListener?
) : RecyclerView.Adapter<ItineraryAdapter.ItineraryViewHolder>() {

    /**
     * The crowding tooltip now on screen, or null. It is shared by every row, so at most one is
     * open at a time.
     */
    private var balloon: Tooltip? = null

    /**
     * Both flags are read once, when the adapter is created, and do not follow later changes in
     * AppSession.
     */
    private val hideAgency: Boolean = AppSession.getInstance().isSingleVendor

    private var showPurchaseButton: Boolean = AppSession.getInstance().isTripBasedTickets

    /**
     * Only closes any open tooltip. It returns false so the touch is not consumed and the row
     * still handles it as usual.
     */
    private fun onTouchItem(view: View, event: MotionEvent): Boolean {
        balloon?.dismiss()
        return false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: ItineraryViewHolder, position: Int) {
        // legs is forced non-null here, which holds because getItemCount returns 0 when legs is
        // null, so no bind happens then.
        val leg = itinerary.legs!![position]
        // nextLeg is null on the last row and prevLeg is null on the first. The checks below use
        // these nulls to spot the ends of the list.
        val nextLeg = if (position != itemCount-1) itinerary.legs!![position+1] else null
        val prevLeg = if (position != 0) itinerary.legs!![position-1] else null

        // Both branches set visibility because holders are recycled, and a row that once sat at
        // the top could otherwise keep its extra padding.
        if (position == 0) {
            holder.paddingTop.visibility = View.VISIBLE
        } else {
            holder.paddingTop.visibility = View.GONE
        }

        if (position == itemCount - 1) {
            holder.paddingBottom.visibility = View.VISIBLE
        } else {
            holder.paddingBottom.visibility = View.GONE
        }

        if (getItemViewType(position) == TRANSIT_TYPE) {
            val viewHolder = holder as TransitViewHolder
            // Set on every bind from the flags read at construction, so a recycled holder never
            // keeps another row's state.
            viewHolder.agency.visibility = if (hideAgency) View.GONE else View.VISIBLE
            viewHolder.purchaseButton.visibility = if (showPurchaseButton) View.VISIBLE else View.GONE

            val crowding = leg.crowding
            if (crowding != null) {
                viewHolder.aboutCrowdButton.visibility = View.VISIBLE
                viewHolder.crowdText.visibility = View.VISIBLE
                viewHolder.crowdText.text = crowding.message

                // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
                // a malformed colour in the crowding data stops the bind.
                crowding.color?.let { color ->
                    val parsedColor = Color.parseColor(color)
                    viewHolder.aboutCrowdButton.setColorFilter(parsedColor)
                    viewHolder.crowdText.setTextColor(parsedColor)
                }

                // The row touch listener is only attached when crowding data exists. Touching the
                // row then closes an open tooltip without consuming the event.
                viewHolder.itemView.setOnTouchListener{ view: View, motionEvent: MotionEvent -> onTouchItem(view, motionEvent) }
                viewHolder.aboutCrowdButton.setOnClickListener {
                    balloon?.dismiss()
                    // Any previous tooltip is closed first so only one stays open. The new one
                    // shows modeMessage below the button and closes itself after 4000 ms or on
                    // touch.
                    balloon = Tooltip.of(viewHolder.aboutCrowdButton)
                                .setCancelable(true)
                                .setAutoDismiss(true, 4000)
                                .setAlign(Tooltip.Align.CENTER)
                                .setSide(Tooltip.Side.BOTTOM)
                                .setText(crowding.modeMessage)
                                .setTextColor(ContextCompat.getColor(ctx, R.color.white))
                                .setBackgroundColor(Color.parseColor("#4a4a4a"))
                                .setCornerRadius(10)
                                .setDismissOnTouch(true)
                                .setPadding(10, 10, 10, 10)
                    balloon?.show()
                }
            } else {
                viewHolder.aboutCrowdButton.visibility = View.GONE
                viewHolder.crowdText.visibility = View.GONE
            }

            viewHolder.startTime.setCompoundDrawablesWithIntrinsicBounds(
                0,
                ItineraryLeg.modeIcon(leg.mode),
                0,
                0
            )
            viewHolder.agency.text = leg.agencyName
            viewHolder.startPlace.text = leg.startStop!!.name
            // The end stop name is only written on the last leg or when the next leg starts a new
            // trip. Otherwise this bind leaves endPlace as it was.
            if (nextLeg == null || nextLeg.isTripStart) {
                viewHolder.endPlace.text = leg.endStop!!.name
            }
            if (leg.startTime != null)  {
                viewHolder.startTime.visibility = View.VISIBLE
                viewHolder.startTime.text = TimeFormatter.format(leg.startTime!!)
            }
            // The end time is only shown when a following leg starts a new trip. A transit leg on
            // the last row gets no end time from this check.
            if (leg.endTime != null && nextLeg != null && nextLeg.isTripStart)  {
                viewHolder.endTime.visibility = View.VISIBLE
                viewHolder.endTime.text = TimeFormatter.format(leg.endTime!!)
            }
            viewHolder.lineName.text = RouteNameFormatter.formatShortRouteName(ctx, leg.routeShortName, leg.routeLongName)
            viewHolder.headsign.text = leg.headsign
            // The route colour tints the line badge's background with BlendModeCompat.LIGHTEN, and
            // the same blend mode is reused for the path drawables below.
            val color = ColorResolver.resolveColor(ctx, leg.routeColor)
            val blendMode = BlendModeCompat.LIGHTEN
            viewHolder.layoutLine.background.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, blendMode))
            viewHolder.busIcon.setImageDrawable(getDrawable(ctx, ItineraryLeg.modeIcon(leg.mode)))
            viewHolder.agency.setTextColor(ContextCompat.getColor(ctx, R.color.colorAccent))
            viewHolder.viewTop.setBackgroundResource(R.drawable.path_vertical_top)
            viewHolder.viewBottom.setBackgroundResource(R.drawable.path_vertical_bottom)

            // This is the current leg's own route colour, so the top and bottom path pieces and
            // the vertical line all match this leg's badge.
            val colorNext = ColorResolver.resolveColor(ctx, leg.routeColor)
            viewHolder.viewTop.background.setColorFilter(
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(colorNext, blendMode)
            )
            viewHolder.viewBottom.background.setColorFilter(
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(colorNext, blendMode)
            )
            viewHolder.verticalLine.setBackgroundColor(colorNext)

            viewHolder.purchaseButton.visibility = View.GONE
            viewHolder.purchaseButton.setOnClickListener {
                onSegmentClick(leg, it)
            }

            // The stop icon is only set when the start stop supplies an accessibility icon
            // resource. With none, the view keeps whatever image it had.
            leg.startStop?.accessibilityIcon?.let {
                viewHolder.startingStopIcon.setImageResource(it)
            }

            // The connector below the row takes the route colour only when this leg and the next
            // are both transit. Otherwise it is white and the ending stop icon is shown.
            if (nextLeg != null) {
                if (nextLeg.isTransit && leg.isTransit) {
                    viewHolder.verticalLineNext.setBackgroundColor(ColorResolver.resolveColor(ctx, leg.routeColor))
                } else {
                    viewHolder.verticalLineNext.setBackgroundColor(Color.WHITE)
                    leg.endStop?.accessibilityIcon?.let {
                        viewHolder.endingStopIcon.setImageResource(it)
                    }
                }
            } else {
                // On the last row there is no next leg, so the ending stop icon is always applied
                // when the end stop has one.
                leg.endStop?.accessibilityIcon?.let {
                    viewHolder.endingStopIcon.setImageResource(it)
                }
            }

            // The connector above uses the previous leg's route colour, so it joins up with the
            // line drawn at the bottom of the row before.
            if (prevLeg != null) {
                if (prevLeg.isTransit && leg.isTransit) {
                    viewHolder.verticalLinePrevious.setBackgroundColor(ColorResolver.resolveColor(ctx, prevLeg.routeColor))
                } else {
                    viewHolder.verticalLinePrevious.setBackgroundColor(Color.WHITE)
                }
            }
        } else {
            val viewHolder = holder as WalkViewHolder
            viewHolder.walkFor
                .setCompoundDrawablesWithIntrinsicBounds(getDrawable(ctx, R.drawable.ic_walking_black_24px), null, null, null)
            viewHolder.walkFor.visibility = View.VISIBLE

            // Only the first and last rows get a place label. The names "Origin" and "Destination"
            // are swapped for localized strings, and any other name is shown as given.
            if (position == 0) {
                var st = leg.startStop!!.name
                if (st == "Origin") st = ctx.getString(R.string.departure)
                viewHolder.startPlace.text = st
            } else if (position == itemCount - 1) {
                var st = leg.endStop!!.name
                if (st == "Destination") st = ctx.getString(R.string.destination)
                viewHolder.endPlace.text = st
            }
            // Walking time in whole minutes, rounded to the nearest minute and at least one
            val btime = leg.durationSeconds ?: 0
            // Worked values: 150 s gives 2 min remainder 30, which is not over 30, so 2; 151 s
            // gives 3; 45 s gives 1; a null duration becomes 0 and so 1.
            val mtime: Int = if (btime >= 60) {
                val foo = btime / 60
                val dec = btime % 60
                if (dec > 30) foo + 1 else foo
            } else 1
            viewHolder.walkFor.text = ctx.getString(R.string.walk_for_x_min, mtime)

            // On the first row startTime must be non-null or the !! throws. Clearing the compound
            // drawables removes any icon a previous bind set.
            if (position == 0) {
                viewHolder.startTime.visibility = View.VISIBLE
                viewHolder.startTime.text = TimeFormatter.format(leg.startTime!!)
                viewHolder.startTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            } else if (position == itemCount - 1) {
                viewHolder.endTime.visibility = View.VISIBLE
                viewHolder.endTime.text = TimeFormatter.format(leg.endTime!!)
            }

            // The dotted background depends on position: a departure variant for the first row, a
            // destination variant for the last and a plain one in between.
            if (position == 0) {
                viewHolder.layoutMiddle.setBackgroundResource(R.drawable.ic_vertical_departure_dots_line)
            } else if (position == itemCount - 1) {
                viewHolder.layoutMiddle.setBackgroundResource(R.drawable.ic_vertical_destination_dots_line)
            } else
                viewHolder.layoutMiddle.setBackgroundResource(R.drawable.ic_vertical_dots_line)
        }
    }

    /**
     * Needs a non-null leg whose start and end stops both have latitude and longitude, or the !!
     * operators throw. Both results are typed "bus_stop" and go to the listener with the leg's
     * agency id.
     */
    private fun onSegmentClick(leg: ItineraryLeg?, view: View) {
        val departure = SearchResult(null, leg!!.startStop!!.name, null,
                LatLng(leg.startStop!!.latitude!!, leg.startStop!!.longitude!!),
                null, "bus_stop")
        val destination = SearchResult(null, leg.endStop!!.name, null,
                LatLng(leg.endStop!!.latitude!!, leg.endStop!!.longitude!!), null, "bus_stop")
        listener?.onLegSelected(departure, destination, leg.agencyId)
    }

    /**
     * Inflating with attachToRoot false leaves adding the row to the RecyclerView itself. Any view
     * type other than WALK_TYPE gets the transit layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItineraryViewHolder {
        val itemViewHolder: ItineraryViewHolder = if (viewType == WALK_TYPE) {
            val view = LayoutInflater.from(ctx).inflate(R.layout.layout_itinerary_summary_walk_item, parent, false)
            WalkViewHolder(view)
        } else {
            val view = LayoutInflater.from(ctx).inflate(R.layout.layout_itinerary_summary_transit_item, parent, false)
            TransitViewHolder(view)
        }
        return itemViewHolder
    }

    /**
     * Holds the views of a transit row, looked up once when the holder is made so binds do not
     * search the tree again.
     */
    class TransitViewHolder(view: View) : ItineraryViewHolder(view) {

        val startTime = itemView.findViewById<TextView>(R.id.tv_start_time)
        val endTime = itemView.findViewById<TextView>(R.id.tv_end_time)
        val startPlace = itemView.findViewById<TextView>(R.id.tv_start_place)
        val endPlace = itemView.findViewById<TextView>(R.id.tv_end_place)
        val lineName = itemView.findViewById<TextView>(R.id.tv_line)
        val busIcon = itemView.findViewById<ImageView>(R.id.iv_bus)
        val headsign = itemView.findViewById<TextView>(R.id.tv_headsign)
        val layoutLine = itemView.findViewById<View>(R.id.layout_line)
        val agency = itemView.findViewById<TextView>(R.id.tv_agency)
        val purchaseButton = itemView.findViewById<AppCompatButton>(R.id.btn_purchase_tickets)
        val verticalLine = itemView.findViewById<View>(R.id.view_vertical_line)
        val verticalLinePrevious = itemView.findViewById<View>(R.id.view_vertical_line_previous)
        val verticalLineNext = itemView.findViewById<View>(R.id.view_vertical_line_next)
        val viewTop = itemView.findViewById<View>(R.id.view_top)
        val viewBottom = itemView.findViewById<View>(R.id.view_bottom)
        /**
         * These two look up through the constructor's view, which is the same object as itemView.
         */
        val startingStopIcon = view.findViewById<AppCompatImageView>(R.id.iv_starting_stop)
        val endingStopIcon = view.findViewById<AppCompatImageView>(R.id.iv_ending_stop)
        val crowdText = itemView.findViewById<AppCompatTextView>(R.id.tv_crowd)
        val aboutCrowdButton = itemView.findViewById<AppCompatImageButton>(R.id.btn_about_crowd)
    }

    /**
     * Holds the views of a walking row. It reuses the start, end and time ids of the transit
     * layout under the same names.
     */
    class WalkViewHolder(view: View) : ItineraryViewHolder(view) {

        val startTime = itemView.findViewById<TextView>(R.id.tv_start_time)
        val endTime = itemView.findViewById<TextView>(R.id.tv_end_time)
        val startPlace = itemView.findViewById<TextView>(R.id.tv_start_place)
        val endPlace = itemView.findViewById<TextView>(R.id.tv_end_place)
        val walkFor = itemView.findViewById<TextView>(R.id.tv_walk_for)
        val layoutMiddle = itemView.findViewById<FrameLayout>(R.id.layout_middle)

    }

    /**
     * Base for both row types. It holds the top and bottom padding views that onBindViewHolder
     * toggles for every row, whatever its type.
     */
    abstract class ItineraryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val paddingTop = itemView.findViewById<View>(R.id.view_padding_top)
        val paddingBottom = itemView.findViewById<View>(R.id.view_padding_bottom)
    }

    /**
     * A null legs list counts as empty, so no row is created or bound.
     */
    override fun getItemCount(): Int = itinerary.legs?.size ?: 0

    /**
     * Every leg that is not transit, walking or otherwise, gets the walking layout.
     */
    override fun getItemViewType(position: Int): Int {
        val leg = itinerary.legs!![position]
        return if (leg.isTransit) {
            TRANSIT_TYPE
        } else WALK_TYPE
    }

    /**
     * Receives the two stops of a transit leg when its purchase button is clicked. agencyId may be
     * null.
     */
    interface OnLegSelectedListener {

        fun onLegSelected(departure: SearchResult, destination: SearchResult, agencyId: String?)

    }

    companion object {

        /**
         * These values are only compared with each other and with what getItemViewType returns, so
         * they only need to differ.
         */
        private const val TRANSIT_TYPE = 759
        private const val WALK_TYPE = 123

    }

}
