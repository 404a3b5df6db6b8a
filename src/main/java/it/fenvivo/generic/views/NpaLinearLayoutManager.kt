/*
 * Takes the place of a LinearLayoutManager for a RecyclerView. Both constructors pass straight
 * through; only the predictive-animation answer differs.
 */
package it.fenvivo.generic.views

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * A LinearLayoutManager without predictive item animations, so a list whose data changes under
 * it is laid out once instead of through a pre-layout pass.
 */
class NpaLinearLayoutManager : LinearLayoutManager {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, orientation: Int, reverseLayout: Boolean) :
        super(context, orientation, reverseLayout)

    override fun supportsPredictiveItemAnimations(): Boolean = false
}
