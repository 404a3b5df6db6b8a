package unnamed

import it.fenvivo.generic.model.planner.SearchResult
import io.objectbox.Box as EntityBox

class HistoryTrimTask(
    private val box: EntityBox<SearchResult>,
    private val result: SearchResult
) : Runnable {
    override fun run() {
        // Adds the new result first, then trims. The list is sorted newest first, assuming
        // SearchResult orders that way.
        box.put(result)

        val h = box.all
        h.sortDescending()
        // Only one item is removed per run. The index is 4 even though the limit is 5, so the item
        // in fifth place is removed while the sixth stays.
        if (h.size > 5) {
            box.remove(h[4])
        }
    }
}
