/*
 * Shows a fixed list of favourite stops in a RecyclerView by reusing the near-stop row layout. The
 * view holder looks up its views once and hides the parts of that layout that only near stops use.
 * onBindViewHolder then fills in the name, the vehicle icon and the accessibility icon for each
 * position. It also attaches a click that hands the bound stop to the listener.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.model.infomobile.Stop

/**
 * Rows of the favourite stops: name, vehicle icon and accessibility; a tap reports the stop.
 */
class FavouriteStopsAdapter(
        val ctx: Context,
        private val stops: List<Stop>,
        private val listener: OnStopClickListener?
) : RecyclerView.Adapter<FavouriteStopsAdapter.StopViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StopViewHolder {
        // Inflated with attachToRoot false because RecyclerView adds the row itself.
        return StopViewHolder(LayoutInflater.from(ctx).inflate(R.layout.layout_near_stop_list_item, parent, false))
    }

    override fun onBindViewHolder(holder: StopViewHolder, position: Int) {
        val stop = stops[position]
        holder.nameView.text = stop.name
        holder.busIcon.setImageResource(Stop.getVehicleIcon(stop.vehicleType))
        val accessibilityResId = stop.accessibilityIcon
        // A stop without an accessibility icon gets INVISIBLE rather than GONE, so the slot keeps
        // its space and the row's layout does not shift.
        if (accessibilityResId != null) {
            holder.accessibilityIcon.visibility = View.VISIBLE
            holder.accessibilityIcon.setImageResource(accessibilityResId)
        } else {
            holder.accessibilityIcon.visibility = View.INVISIBLE
        }
        holder.accessibilityIcon.contentDescription = stop.getAccessibilityLabel(ctx)
        // Set on every bind so that a recycled row reports its current stop. With a null listener,
        // a tap does nothing.
        holder.itemView.setOnClickListener { listener?.onStopSelected(stop) }
    }

    override fun getItemCount(): Int = stops.size

    /**
     * The near-stop row is reused; its distance, arrival times and show-more parts stay hidden.
     */
    class StopViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: AppCompatTextView = view.findViewById(ViewIds.tv_stop_name)
        val busIcon: AppCompatImageView = view.findViewById(R.id.iv_bus)
        val accessibilityIcon: AppCompatImageView = view.findViewById(ViewIds.iv_accessibility)

        init {
            view.findViewById<View>(ViewIds.tv_stop_distance).visibility = View.GONE
            view.findViewById<View>(ViewIds.layout_times).visibility = View.GONE
            view.findViewById<View>(ViewIds.btn_show_more).visibility = View.GONE
        }
    }

    interface OnStopClickListener {
        fun onStopSelected(stop: Stop)
    }
}
