/*
 * RecyclerView adapter that shows one title row at position 0, followed by one row per route, and
 * reports a tapped route to the optional listener. View type 100 marks the title row and 11 marks
 * route rows, so getItemViewType, onCreateViewHolder and onBindViewHolder must agree on these two
 * numbers.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import biz.zetesis.busfinderdroid.R

internal class RoutesHeaderAdapter(val ctx: Context, val routes: List<Route>, val listener: RouteClickListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface RouteClickListener {
        fun onRouteClicked(route: Route)
    }

    companion object {
        private val TAG: String = "RoutesHeaderAdapter"
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView : AppCompatTextView = itemView.findViewById(ViewIds.tvTitle)
    }

    class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            // The title row (type 100) needs no binding and falls through the when.
            11 -> {
                // position 0 is the title row, so routes start at 1
                val current = routes.get(position - 1)
                val hd = holder as HeaderViewHolder
                // Uses the long name and falls back to the short name when the long name is null.
                hd.titleView.text = current.longName ?: current.shortName
                // The listener is read at click time, so with a null listener a tap does nothing.
                holder.itemView.setOnClickListener { view ->
                    listener?.onRouteClicked(current)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : RecyclerView.ViewHolder {
        return when (viewType) {
            11 -> HeaderViewHolder(
                LayoutInflater.from(ctx).inflate(R.layout.layout_route_header_item, parent, false)
            )
            else -> TitleViewHolder(
                LayoutInflater.from(ctx).inflate(R.layout.layout_title_select_line, parent, false)
            )
        }
    }

    override fun getItemCount(): Int {
        // One extra item for the title row: 3 routes give 4 items, at positions 0 to 3.
        return routes.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            // Only position 0 is the title; every other position maps to route index position - 1.
            0 -> 100
            else -> 11
        }
    }
}
