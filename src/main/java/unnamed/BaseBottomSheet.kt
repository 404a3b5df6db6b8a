/*
 * Abstract bottom-sheet dialog base that keeps a per-instance map of views and empties it each
 * time the fragment's view is destroyed.
 */
package unnamed

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

abstract class BaseBottomSheet : BottomSheetDialogFragment() {

    private val viewCache = mutableMapOf<Int, View?>()

    fun clearViews() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    abstract fun onChildTagChanged(childTag: String)
}
