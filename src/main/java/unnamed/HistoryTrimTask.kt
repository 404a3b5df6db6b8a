package unnamed

import it.fenvivo.generic.model.planner.SearchResult
import io.objectbox.Box

class HistoryTrimTask(
    private val box: Box<SearchResult>,
    private val result: SearchResult
) : Runnable {
    override fun run() {
        // Adds the new result first, then trims. The list is sorted newest first, assuming
        // SearchResult orders that way.
        box.put(result)

        val h = box.all
        h.sortDescending()
        // Only one item is removed per run. The index is 5, the limit, so the item
        // in sixth place is removed while the newest five stay.
        if (h.size > 5) {
            box.remove(h[5])
        }
    }
}
