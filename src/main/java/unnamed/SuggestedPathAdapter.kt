/*
 * Binds a fixed list of itineraries to rows, reading it only by position and never changing it.
 * The holder keeps the row's views. onBindViewHolder fills the texts from the itinerary and
 * rebuilds the leg strip, with one walking or vehicle view per leg. A click anywhere on the row
 * reaches the optional listener.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import biz.zetesis.busfinderdroid.R
import unnamed.BusItemView as BusIndicationView

/**
 * One row per planner itinerary: duration, departure and arrival times and the strip of its legs;
 * a tap hands the itinerary and its position to the listener.
 */
class SuggestedPathAdapter(
    private val context: Context,
    private val itineraries: List<Itinerary>,
    private val listener: OnItineraryClickListener?
) : RecyclerView.Adapter<SuggestedPathAdapter.Holder>() {

    interface OnItineraryClickListener {
        fun onItineraryClick(itinerary: Itinerary, index: Int)
    }

    /**
     * Looks up every view once, when the row is created, so each bind only sets values on them.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val durationNumber: AppCompatTextView = view.findViewById(ViewIds.tv_duration_number)
        val durationUnit: AppCompatTextView = view.findViewById(ViewIds.tv_duration_unit)
        val locationTime: AppCompatTextView = view.findViewById(ViewIds.tv_location_time)
        val departureDestinationTime: AppCompatTextView = view.findViewById(ViewIds.tv_departure_destination_time)
        val layoutPath: LinearLayout = view.findViewById(ViewIds.layout_path)
        val crowdText: AppCompatTextView = view.findViewById(ViewIds.tv_crowd)
        val btnAboutCrowd: AppCompatImageButton = view.findViewById(ViewIds.btn_about_crowd)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(context).inflate(R.layout.layout_suggested_path, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val itinerary = itineraries[position]
        // Seconds below one minute are shown as seconds, otherwise minutes rounded as for legs.
        val duration = itinerary.duration ?: 0
        // A missing duration counts as 0 and shows "0" with the seconds unit.
        if (duration >= 60) {
            // Minutes round half down: 150 s gives 150 % 60 = 30, which is not above 30, so 2; 151
            // s gives 31, so 3.
            holder.durationNumber.text = (if (duration % 60 > 30) duration / 60 + 1 else duration / 60).toString()
            holder.durationUnit.text = context.getString(R.string.min)
        } else {
            holder.durationNumber.text = duration.toString()
            holder.durationUnit.text = context.getString(R.string.sec)
        }
        if (itinerary.startTime != null && itinerary.endTime != null) {
            holder.departureDestinationTime.text = context.getString(R.string.departure_time_destination_time,
                    TimeFormatter.format(itinerary.startTime!!), TimeFormatter.format(itinerary.endTime!!))
        }
        // Holders are reused, so the previous itinerary's leg views must go before this one's are
        // added, or the strip would grow on every bind.
        holder.layoutPath.removeAllViews()
        val legs = itinerary.legs ?: arrayListOf()
        // The departure line names the first ride's stop and time, or the first leg's when there is no ride.
        val firstRide = legs.firstOrNull { it.isTransit } ?: legs.firstOrNull()
        if (firstRide?.startTime != null) {
            holder.locationTime.text = context.getString(R.string.time_from_location_params,
                    TimeFormatter.format(firstRide.startTime!!), firstRide.startStop?.name)
        }
        legs.forEachIndexed { i, leg ->
            val legView: BaseOverlayLayout
            // Only walks get the walking view; every other leg, whatever its mode, is drawn as a
            // vehicle with its route name, mode icon and route colour.
            if (leg.isWalk) {
                val walk = WalkingIndicatorView(context)
                walk.findCachedView<AppCompatTextView>(ViewIds.tv_walk_duration).text = leg.durationMinutes.toString()
                legView = walk
            } else {
                val bus = BusIndicationView(context)
                bus.setBus(RouteNameFormatter.formatShortRouteName(context, leg.routeShortName, leg.routeLongName))
                bus.setBusIcon(ItineraryLeg.modeIcon(leg.mode))
                bus.findCachedView<View>(ViewIds.layout_route_background).setBackgroundColor(ColorResolver.resolveColor(context, leg.routeColor))
                legView = bus
            }
            // The overlay shows on every leg but the first: off, on, on for three legs.
            legView.setOverlayVisible(i > 0)
            holder.layoutPath.addView(legView)
        }
        val crowding = itinerary.crowding
        // Both crowding views hide together when the itinerary has no crowding data, and the text
        // is then set to null.
        holder.crowdText.visibility = if (crowding != null) View.VISIBLE else View.GONE
        holder.btnAboutCrowd.visibility = if (crowding != null) View.VISIBLE else View.GONE
        holder.crowdText.text = crowding?.message
        // A tap on the leg strip is passed on as a click on the whole row, so it reports the
        // itinerary too.
        holder.layoutPath.setOnClickListener { holder.itemView.performClick() }
        // adapterPosition is read at tap time, so it follows any moves since binding, and it is
        // NO_POSITION (-1) while the row is being removed.
        holder.itemView.setOnClickListener { listener?.onItineraryClick(itinerary, holder.adapterPosition) }
    }

    override fun getItemCount(): Int = itineraries.size
}
