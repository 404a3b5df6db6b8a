package unnamed

import android.content.Context
import com.turingtechnologies.materialscrollbar.Indicator

/**
 * The indicator shown beside the list's drag scroll bar.
 */
class ScrollBarStyle(context: Context?) : Indicator(context)
