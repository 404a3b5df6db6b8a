/*
 * shown picks the search results when they are set and the recent stops otherwise. Every count and
 * bind reads through it, so setStops switches the whole list at once. Each row shows the stop's
 * name and accessibility icon, and a tap hands that row's stop to the listener.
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

/**
 * The stops found for the typed text, or the recent stops while there is no search result; a tap
 * chooses the stop.
 */
class StopSuggestionsAdapter(
    private val ctx: Context,
    private val recentStops: ArrayList<Stop2>,
    private var stops: ArrayList<Stop2>?,
    private val listener: OnStopSelectedListener
) : RecyclerView.Adapter<StopSuggestionsAdapter.StopViewHolder>() {

    interface OnStopSelectedListener {
        fun onStopSelected(stop: Stop2)
    }

    class StopViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: AppCompatImageView = view.findViewById(R.id.ivSuggestion)
        val title: AppCompatTextView = view.findViewById(R.id.tv_title)
    }

    /**
     * Only null falls back to the recent stops. An empty result list shows no rows. setStops(null)
     * brings the recent stops back.
     */
    private val shown: List<Stop2>
        get() = stops ?: recentStops

    fun setStops(stops: ArrayList<Stop2>?) {
        this.stops = stops
        // A full refresh is needed because the list may switch between the two sources with
        // different sizes.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StopViewHolder =
        StopViewHolder(LayoutInflater.from(ctx).inflate(R.layout.layout_place_suggestion, parent, false))

    override fun onBindViewHolder(holder: StopViewHolder, position: Int) {
        val stop = shown[position]
        holder.title.text = stop.name
        val icon = stop.accessibilityIcon
        // Clearing the image matters because a recycled row would otherwise keep the previous
        // stop's icon.
        if (icon != null) holder.icon.setImageResource(icon) else holder.icon.setImageDrawable(null)
        // The listener is rebound on every bind, so it always reports the stop currently shown in
        // that row.
        holder.itemView.setOnClickListener { listener.onStopSelected(stop) }
    }

    override fun getItemCount(): Int = shown.size
}
