/*
 * Lists recent travel queries under a single header row. Position 0 is the header, and the report
 * at index i sits at position i + 1. An empty list shows no rows at all, not even the header. Each
 * row shows its start and end points, and a tap sends that report to the optional listener.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import biz.zetesis.busfinderdroid.R

class ReportsAdapter(
        val ctx: Context,
        private val reports: ArrayList<TravelQuery>,
        private val listener: OnReportClickListener?
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {

        /**
         * These values are only compared with each other to tell the two row kinds apart.
         */
        const val TYPE_NORMAL = 104

        const val TYPE_HEADER = 11

    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == TYPE_NORMAL) {
            // The header takes position 0, so every later position is shifted back by one. For
            // example, position 1 shows reports[0].
            val report = reports[position - 1]

            with(holder as ReportViewHolder) {
                val origin = report.start
                val destination = report.end

                fromView.text = when {
                    // An endpoint flagged as the user's position shows the localized "your
                    // position" text instead of its own display text.
                    origin.isMyPosition -> ctx.getString(R.string.your_position)
                    else -> origin.getDisplayText()
                }
                toView.text = when {
                    destination.isMyPosition -> ctx.getString(R.string.your_position)
                    else -> destination.getDisplayText()
                }

                itemView.setOnClickListener{ onReportClick(report, it) }
            }
        }
        else holder.itemView.setOnClickListener(null)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every viewType other than TYPE_NORMAL gets the header layout.
        if (viewType == TYPE_NORMAL)
            return ReportViewHolder(LayoutInflater.from(ctx)
                    .inflate(R.layout.layout_recent_crowd_report_list_item, parent, false))

        return HeaderViewHolder(LayoutInflater.from(ctx).inflate(
                R.layout.layout_title_recent_crowd_reports, parent, false))
    }

    override fun getItemCount(): Int {
        // One extra row is added for the header, so 3 reports give 4 rows. With no reports the
        // header is hidden too.
        return if (reports.isNotEmpty())
            reports.size + 1
        else
            0
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0)
            TYPE_HEADER
        else
            TYPE_NORMAL
    }

    private fun onReportClick(report: TravelQuery, v: View) {
        // Nothing happens when no listener was given. The clicked view is not used.
        listener?.onReportSelected(report)
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class ReportViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val fromView: AppCompatTextView = view.findViewById(ViewIds.tv_from_value)
        val toView: AppCompatTextView = view.findViewById(ViewIds.tv_to_value)

    }


    interface OnReportClickListener {
        fun onReportSelected(report: TravelQuery)
    }
}
