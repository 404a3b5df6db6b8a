/*
 * Each row shows one TripModel from the given list, whose size is the page's item count. A row has
 * a date line and a details line that joins distance and points with a middle dot. Missing values
 * are shown as empty text or as 0 instead of failing.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import biz.zetesis.busfinderdroid.R
import java.text.DateFormat

/**
 * Rows of the sessions list: when each session started, the distance travelled and the points
 * earned.
 */
class SessionsAdapter(private val sessions: List<TripModel>, ctx: Context) : BaseContextAdapter(ctx) {

    override fun getPageItemCount(): Int = sessions.size

    override fun createPageItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        SessionViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_session_list_item, parent, false))

    override fun bindPageItem(holder: RecyclerView.ViewHolder, position: Int) {
        val session = sessions[position]
        holder as SessionViewHolder
        // Uses the device locale's medium date with short time. A null start date leaves the line
        // empty.
        holder.dateView.text = session.createdDate?.let { DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(it) } ?: ""
        // A null distance counts as 0, and fractions are cut off: 1234.9 becomes 1234 before
        // formatting.
        val distance = RouteNameFormatter.formatTraveledDistance((session.travelDistance ?: 0.0).toInt(), context)
        // A null point count counts as 0, and 12.7 points show as "12".
        val points = context.getString(R.string.x_points_string, (session.pointsEarned ?: 0.0).toInt().toString())
        holder.detailsView.text = "$distance · $points"
    }

    class SessionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val dateView: AppCompatTextView = view.findViewById(R.id.tv_session_date)
        val detailsView: AppCompatTextView = view.findViewById(R.id.tv_session_details)
    }
}
