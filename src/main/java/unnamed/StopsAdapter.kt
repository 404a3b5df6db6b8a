/*
 * Shows a list of StopTime entries as RecyclerView rows that draw a trip's stops as dots joined by
 * a vertical line. onCreateViewHolder inflates one row layout and StopViewHolder looks up its
 * child views once; onBindViewHolder then fills them from the StopTime at that position. The row
 * at nearStopIndex or selectedStopIndex is drawn bold on a tinted background, and only the nearest
 * row gets nearStopTime's time, preferring its realtime arrival. Because holders are recycled,
 * each bind clears the time text and its drawables and sets the typeface and background again. A
 * row click passes that row's Stop to the optional listener.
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
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.model.infomobile.Stop

/**
 * stopTimes may be null, in which case the adapter shows no rows; the indices are positions in
 * that list.
 */
internal class StopsAdapter(
    private val context: Context,
    private val stopTimes: ArrayList<StopTime>?,
    private val nearStopIndex: Int?,
    private val selectedStopIndex: Int?,
    private val nearStopTime: StopTime?,
    private val listener: StopsAdapterListener?
) : RecyclerView.Adapter<StopsAdapter.StopViewHolder>() {
    /**
     * Called from a row's click listener, only when the row's StopTime has a non-null Stop.
     */
    internal interface StopsAdapterListener {
        fun onStopClick(stop: Stop)
    }

    /**
     * Looks up the row's child views once per inflated layout, so binding does not search the view
     * tree again.
     */
    internal class StopViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val dotView: AppCompatImageView
        val stopNameView: AppCompatTextView
        val timeView: AppCompatTextView
        val bottomLineView: View
        val topLineView: View
        /**
         * Made visible only for the nearest stop when it has a realtime arrival, and hidden for
         * plain rows.
         */
        val realTimeLabelView: AppCompatTextView

        init {
            dotView = view.findViewById<AppCompatImageView>(R.id.iv_dot)
            stopNameView = view.findViewById<AppCompatTextView>(R.id.tv_stop)
            timeView = view.findViewById<AppCompatTextView>(R.id.tv_time)
            bottomLineView = view.findViewById<View>(R.id.view_line_bottom)
            topLineView = view.findViewById<View>(R.id.view_line_top)
            realTimeLabelView = view.findViewById<AppCompatTextView>(R.id.tv_real_time_label)
        }
    }

    override fun onBindViewHolder(holder: StopViewHolder, position: Int) {
        // The `!!` relies on getItemCount returning 0 for a null list, so no position is ever
        // bound in that case.
        val stopTime = stopTimes!!.get(position)
        var stopTimeString: String? = ""
        // Falls back to an empty name when either the stop or its name is null.
        val stopName = if (stopTime.getStop() != null) stopTime.getStop()!!.name ?: "" else ""
        holder.stopNameView.text = stopName
        holder.stopNameView.contentDescription =
            stopName + " " + stopTime.getStop()?.getAccessibilityLabel(context)
        holder.timeView.text = ""
        if (selectedStopIndex != null) {
            // Scheduled times appear on every row only when a stop is selected, turned from an
            // HH:mm:ss string into HH:mm form; otherwise the time stays blank.
            holder.timeView.text = DateFormatter.reformatDate(
                stopTime.getArrivalTime() ?: "", "HH:mm:ss", "HH:mm"
            )
        }

        // Cleared on every bind so that a recycled row does not keep the tracker icon set for the
        // nearest stop.
        holder.timeView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)

        // `&&` binds tighter than `||`, so a row is highlighted when it is either the nearest or
        // the selected position.
        if (nearStopIndex != null && nearStopIndex == position || selectedStopIndex != null && selectedStopIndex == position) {
            // nearest or selected stop
            if (nearStopIndex != null && nearStopIndex == position && nearStopTime != null) {
                // Prefers the realtime arrival and falls back to the scheduled one.
                val time = if (nearStopTime.hasRealtimeArrival()) nearStopTime
                    .getRealtimeArrival() else nearStopTime
                    .getArrivalTime()
                stopTimeString = if (time != null) time else ""
                // Drops the seconds from a full time, so "14:05:30" becomes "14:05"; strings of
                // any other length are shown as they are.
                if (stopTimeString.length == 8) {
                    stopTimeString = stopTimeString.substring(0, 5)
                }

                if (nearStopTime.hasRealtimeArrival()) {
                    // The tracker icon marks a realtime arrival that is not precise.
                    if (!nearStopTime.isRealtimePrecise()) {
                        holder.timeView
                            .setCompoundDrawablesWithIntrinsicBounds(
                                ContextCompat.getDrawable(
                                    context, R.drawable.ic_small_tracker_accent
                                ),
                                null,
                                null,
                                null
                            )
                    }
                    holder.realTimeLabelView.visibility = View.VISIBLE

                    val advice = nearStopTime.getAdvice()
                    // Only a non-empty advice replaces the label's text.
                    if (advice != null && advice.length != 0) {
                        holder.realTimeLabelView.text = advice
                    }

                    holder.timeView.setTextColor(
                        ContextCompat.getColor(context, R.color.colorPrimary)
                    )
                    holder.timeView.setTypeface(Typeface.DEFAULT_BOLD)
                }

                // Overwrites any scheduled time set above, so the nearest row shows the realtime
                // or scheduled near-stop time.
                holder.timeView.setText(stopTimeString)
            }

            holder.stopNameView.setTypeface(Typeface.DEFAULT_BOLD)
            holder.itemView.setBackgroundResource(R.color.trips_nearest_stop_bg)

            // accessibility
            val accessibility = if (stopTime.getStop() == null) null
            else
                stopTime.getStop()!!.accessibility

            // Accessibility codes 1, 2 and 0 each pick their own icon, and a null or any other
            // value falls back to the empty circle.
            val resource = if (accessibility == null) R.drawable.circle_empty_trip_stop
            else
                when (accessibility) {
                    1 -> R.drawable.accessible_with_helper_stoptime_icon
                    2 -> R.drawable.accessible_stoptime_icon
                    0 -> R.drawable.not_accessible_stoptime_icon
                    else -> R.drawable.circle_empty_trip_stop
                }

            holder.dotView.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    resource
                )
            )
        } else {
            holder.stopNameView.setTypeface(Typeface.DEFAULT)
            holder.itemView.setBackgroundResource(R.color.transparent)


            // accessibility
            val accessibility = if (stopTime.getStop() == null) null
            else
                stopTime.getStop()!!.accessibility

            val resource = if (accessibility == null) R.drawable.circle_empty_trip_stop
            else
                when (accessibility) {
                    1 -> R.drawable.accessible_with_helper_stoptime_icon
                    2 -> R.drawable.accessible_stoptime_icon
                    0 -> R.drawable.not_accessible_stoptime_icon
                    else -> R.drawable.circle_empty_trip_stop
                }

            holder.dotView.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    resource
                )
            )

            holder.timeView.setCompoundDrawables(null, null, null, null)

            holder.realTimeLabelView.visibility = View.GONE

            // Resets the colour for plain rows, since a recycled holder may still carry the
            // primary colour set for the nearest stop.
            holder.timeView.setTextColor(Color.parseColor("#de000000"))
        }

        // The first row hides its top line and the last hides its bottom one, so the line starts
        // and ends at a dot; with a single row (itemCount 1) the first branch wins and the bottom
        // line stays drawn.
        if (position == 0) {
            holder.bottomLineView.setBackgroundColor(
                ContextCompat.getColor(context, R.color.trip_stops_line)
            )
            // A colour value of 0 is fully transparent, which hides the line without changing its
            // layout.
            holder.topLineView.setBackgroundColor(0)
        } else if (position == itemCount - 1) {
            holder.bottomLineView.setBackgroundColor(0)
            holder.topLineView.setBackgroundColor(
                ContextCompat.getColor(context, R.color.trip_stops_line)
            )
        } else {
            holder.bottomLineView.setBackgroundColor(
                ContextCompat.getColor(context, R.color.trip_stops_line)
            )
            holder.topLineView.setBackgroundColor(
                ContextCompat.getColor(context, R.color.trip_stops_line)
            )
        }

        // Captures the StopTime bound here, and does nothing when there is no listener or no stop.
        holder.itemView.setOnClickListener(View.OnClickListener {
            val stop = stopTime.getStop()
            if (listener != null && stop != null) {
                listener.onStopClick(stop)
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StopViewHolder {
        val inflater = LayoutInflater.from(context)
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = inflater.inflate(R.layout.layout_trip_stop_item, parent, false)

        return StopViewHolder(view)
    }

    override fun getItemCount(): Int {
        return if (stopTimes == null) 0 else stopTimes.size
    }
}
