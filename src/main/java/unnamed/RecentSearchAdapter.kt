/*
 * Fills a RecyclerView with a header row followed by one row per recent search, or a single
 * empty-state row when the list is null or empty. getItemCount and getItemViewType both shift
 * positions by one for the header. onCreateViewHolder inflates one layout per type.
 * onBindViewHolder fills and wires only search rows, and reports taps to the listener.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import biz.zetesis.busfinderdroid.R

class RecentSearchAdapter(private val searches: List<Search>?, private val ctx: Context, private val listener: RecentSearchAdapter.RecentSearchListener?)  : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {

        /**
         * View-type ids, matched by getItemViewType and onCreateViewHolder. They only need to
         * differ from each other.
         */
        const val RECENT_SEARCHES = 746
        const val NO_RECENT_SEARCHES = 56900
        const val RECENT_SEARCHES_ROW = 123;

        /**
         * With a null listener, the tap does nothing.
         */
        private fun handleItemClick(adapter: RecentSearchAdapter, search: Search, it: View) {
            adapter.listener?.onSearchSelected(search)
        }
    }

    override fun getItemCount(): Int {
        // For example, three searches give 4 items: the header at 0 and the searches at 1 to 3. A
        // null or empty list gives 1 item, the empty-state row.
        return if (searches.isNullOrEmpty())
            1
        else
            searches.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (searches.isNullOrEmpty())
            NO_RECENT_SEARCHES
        else
        if (position == 0)
            RECENT_SEARCHES
        else
            RECENT_SEARCHES_ROW
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Position 0 is the header or empty row, and neither needs binding. Row n shows searches[n
        // - 1], and getOrNull skips an index that is out of range.
        if (position > 0) {
            searches?.getOrNull(position - 1)?.let {
                var search = it
                // The cast holds because positions above 0 exist only with a non-empty list, where
                // the type is RECENT_SEARCHES_ROW and a SearchViewHolder is built.
                val viewHolder = holder as SearchViewHolder
                viewHolder.fromView.text = search.departure?.getDisplayText()
                viewHolder.toView.text = search.destination?.getDisplayText()

                // The click handler is replaced on every bind, so a recycled view reports the
                // search it currently shows.
                holder.itemView.setOnClickListener { handleItemClick(this@RecentSearchAdapter, search, it) }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            RECENT_SEARCHES -> {
                val view = LayoutInflater.from(ctx).inflate(R.layout.layout_recent_searches, parent, false)
                return RecentSearchesViewHolder(view)
            }
            NO_RECENT_SEARCHES -> {
                val view = LayoutInflater.from(ctx).inflate(R.layout.layout_no_recent_searches, parent, false)
                return EmptyViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(ctx).inflate(R.layout.layout_ticket_search_item, parent, false)
                return SearchViewHolder(view)
            }
        }
    }

    class RecentSearchesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    class SearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val fromView : AppCompatTextView = itemView.findViewById(ViewIds.tv_from_value)
        val toView : AppCompatTextView = itemView.findViewById(ViewIds.tv_to_value)
    }

    class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    interface RecentSearchListener {
        fun onSearchSelected(search: Search)
    }

}
