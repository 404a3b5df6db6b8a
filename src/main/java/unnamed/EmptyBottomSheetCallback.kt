package unnamed

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * The empty bottom sheet callback.
 */
class EmptyBottomSheetCallback : BottomSheetBehavior.BottomSheetCallback() {
    /**
     * On state changed.
     *
     * @param bottomSheet The bottom sheet
     * @param newState    The new state
     */
    override fun onStateChanged(bottomSheet: View, newState: Int) {}

    /**
     * On slide.
     *
     * @param bottomSheet The bottom sheet
     * @param slideOffset The slide offset
     */
    override fun onSlide(bottomSheet: View, slideOffset: Float) {}
}
