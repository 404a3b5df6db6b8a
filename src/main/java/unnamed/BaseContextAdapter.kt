/*
 * Provides a RecyclerView adapter base that shows the subclass's page items and, while a next page
 * is flagged as available, one extra loading row after them. Subclasses supply the item count,
 * binding and holders for page rows; this class gives the loading row its own view type, inflates
 * a shared loading layout for it and never passes it to the subclass for binding. Calling
 * updateNextPageAvailable switches the loading row on or off and redraws the whole list.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import biz.zetesis.busfinderdroid.R

abstract class BaseContextAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var nextPageAvailable = false

    private fun hasNextPage(): Boolean {
        synchronized(nextPageAvailable) {
            return nextPageAvailable
        }
    }

    private fun setNextPageAvailable(value: Boolean) {
        synchronized(nextPageAvailable) { nextPageAvailable = value }
    }

    override fun getItemCount(): Int {
        // The loading row sits after all page items; for example, 3 page items with a next page
        // give a count of 4, and position 3 is the loading row.
        if (hasNextPage()) {
            return getPageItemCount() + 1
        }
        return getPageItemCount()
    }

    override fun getItemViewType(position: Int): Int {
        if (hasNextPage()) {
            if (position == itemCount - 1) {
                return loadingViewType
            }
        }

        // Every non-loading row reports this one type unless a subclass overrides getItemViewType
        // or itemViewType.
        return itemViewType
    }

    fun updateNextPageAvailable(nextPageAvailable: Boolean) {
        setNextPageAvailable(nextPageAvailable)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The loading row has nothing to bind, so bindPageItem only ever sees positions of page
        // rows.
        if (holder.itemViewType == loadingViewType) return
        bindPageItem(holder, position)
    }

    abstract fun getPageItemCount(): Int

    abstract fun bindPageItem(holder: RecyclerView.ViewHolder, position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == loadingViewType) {
            val view = LayoutInflater.from(context).inflate(R.layout.layout_loading_list_item, parent, false)
            LoadingViewHolder(view)
        } else createPageItemViewHolder(parent, viewType)
    }

    abstract fun createPageItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    internal class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    var loadingViewType = 345

    open val itemViewType = 1002
}
