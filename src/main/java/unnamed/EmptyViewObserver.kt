/*
 * Once registered on an adapter, it asks the CustomRecyclerView to refresh its empty view after a
 * full change, an insertion or a removal.
 */
package unnamed

import androidx.recyclerview.widget.RecyclerView
import it.fenvivo.generic.views.CustomRecyclerView

/**
 * Updates the list's empty view whenever its adapter's items change.
 */
class EmptyViewObserver(private val recyclerView: CustomRecyclerView) : RecyclerView.AdapterDataObserver() {

    override fun onChanged() {
        recyclerView.updateEmptyView()
    }

    /**
     * Range changes and moves keep the item count, so they are not watched.
     */
    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        recyclerView.updateEmptyView()
    }

    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
        recyclerView.updateEmptyView()
    }
}
