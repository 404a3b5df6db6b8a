/*
 * Shows a list of stops in a RecyclerView, one inflated row per stop, with its name and an icon
 * chosen by vehicle type. Row taps go to an optional listener. The adapter reads savedStops
 * directly, so whoever owns that list must notify the adapter after changing it.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.model.infomobile.Stop

class StopListAdapter(val ctx: Context, val savedStops: ArrayList<Stop>, val listener: OnStopClickListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), PositionListener {

    companion object {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        val layoutInflater: LayoutInflater
        layoutInflater = LayoutInflater.from(ctx)
        // Inflating with the parent but attachToRoot false gives correct layout params and leaves
        // adding the view to RecyclerView.
        val stopItemLayout = layoutInflater.inflate(R.layout
                .layout_near_stop_list_item, parent, false)
        viewHolder = StopViewHolder(stopItemLayout)
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A position past the end of the list returns early and leaves the row showing whatever it
        // was last bound to.
        val stop = savedStops.getOrNull(position) ?: return
        // The cast holds because onCreateViewHolder only ever creates StopViewHolder instances.
        val stopViewHolder = holder as StopViewHolder
        stopViewHolder.titleView?.text = stop.name
        // The subtitle is hidden on every bind, so a stop row shows only its title.
        stopViewHolder.subtitleView?.visibility = View.GONE
        stopViewHolder.iconView?.setImageDrawable(ContextCompat.getDrawable(ctx, Stop.getVehicleIcon(stop.vehicleType)))
        // A new click listener is set on each bind and replaces the old one, so a recycled row
        // reports the stop it now shows.
        stopViewHolder.itemLayout?.setOnClickListener { onItemClick(stop, it) }


    }

    override fun getItemCount(): Int {
        return savedStops.size
    }

    override fun onPositionSelected(position: Int) {
    }

    private fun onItemClick(stop: Stop, view: View) {
        listener?.onStopClicked(stop)
    }

    class StopViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each view is nullable because findViewById returns null when the layout lacks that id,
         * and binding then skips that view through ?. calls.
         */
        val titleView: AppCompatTextView?
        val subtitleView: AppCompatTextView?
        val itemLayout: View?
        val iconView: AppCompatImageView?

        init {
            titleView = view.findViewById(ViewIds.titleText)
            subtitleView = view.findViewById(ViewIds.subtitleText)
            itemLayout = view.findViewById<ConstraintLayout>(ViewIds.itemContainer)
            iconView = view.findViewById(ViewIds.iconImage)
        }
    }

    interface OnStopClickListener {

        fun onStopClicked(stop: Stop)

    }
}
