/*
 * Turns pager scroll callbacks into a pair of adjacent page indices plus the fraction between
 * them, and reports pages the scroll has moved past as deselected. Subclasses supply pageCount and
 * handle both callbacks. Two fields remember the last pair reported, and both stay -1 until the
 * first reported scroll.
 */
package unnamed

abstract class PageScrollTracker {

    private var lastSelectedPosition = -1
    private var lastNextPosition = -1

    fun onPageScrolled(position: Int, positionOffset: Float) {
        var calculatedPositionOffset = position + positionOffset

        // Landing exactly on the last page is pulled back just below it; for example, with
        // pageCount 4, position 3 offset 0 becomes 2.9999, so current is 2, next is 3 and the
        // offset is about 0.9999.
        calculatedPositionOffset = if (calculatedPositionOffset == (pageCount - 1).toFloat()) {
            (pageCount - 1).toFloat() - 0.0001f
        } else {
            calculatedPositionOffset
        }

        val currentPageIndex = calculatedPositionOffset.toInt()
        val nextPageIndex = currentPageIndex + 1
        if (nextPageIndex > pageCount - 1) {
            return
        }
        val selectedOffset = calculatedPositionOffset - currentPageIndex
        if(currentPageIndex == -1){
            return
        }
        onPageOffsetChanged(currentPageIndex, nextPageIndex, selectedOffset)

        // Moving forward from current 1 and next 2 to current 3 and next 4 deselects pages 1 and
        // 2; moving back from 3 and 4 to 1 and 2 deselects pages 4 and then 3.
        if (lastSelectedPosition != -1) {
            if (currentPageIndex > lastSelectedPosition) {
                for (i in lastSelectedPosition until currentPageIndex) {
                    onPageDeselected(i)
                }
            }
            if (nextPageIndex < lastNextPosition) {
                onPageDeselected(lastNextPosition)
                for (i in nextPageIndex + 1 until lastNextPosition) {
                    onPageDeselected(i)
                }
            }
        }
        lastSelectedPosition = currentPageIndex
        lastNextPosition = nextPageIndex
    }

    abstract fun onPageOffsetChanged(currentPageIndex: Int, nextPageIndex: Int, selectedOffset: Float)
    abstract val pageCount: Int
    abstract fun onPageDeselected(i: Int)
}
