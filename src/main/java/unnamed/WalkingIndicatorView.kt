/*
 * An overlay that inflates the walking indication layout, shows a walk duration formatted as
 * minutes, and shows or hides a walking icon. Child views are looked up by id once and then served
 * from viewCache.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import biz.zetesis.busfinderdroid.R

class WalkingIndicatorView(context: Context) : BaseOverlayLayout(context) {

    init {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.layout_walking_indication, null)
        addView(view)
    }

    fun setWalkDuration(duration: String) {
        findCachedView<AppCompatTextView>(ViewIds.walkDurationText).text = context.getString(R.string.format_minutes, duration)
    }

    override fun setOverlayVisible(show: Boolean) {
        findCachedView<AppCompatImageView>(ViewIds.walkingIcon).visibility =
            if (show) View.VISIBLE else View.GONE
    }

    /**
     * Only views that are found get cached, so a missing id is searched again on each call.
     */
    override fun <T : View> findCachedView(resourceId: Int): T {
        var view: View? = viewCache[resourceId]
        if (view == null) {
            view = findViewById(resourceId)
            if (view != null) {
                viewCache[resourceId] = view
            }
        }
        @Suppress("UNCHECKED_CAST")
        return view as T
    }
}
