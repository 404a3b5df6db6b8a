/*
 * Abstract FrameLayout whose subclasses share an id-to-View map and must implement overlay
 * visibility and typed cached-view lookup.
 */
package unnamed

import android.content.Context
import android.view.View
import android.widget.FrameLayout

abstract class BaseOverlayLayout(context: Context) : FrameLayout(context) {

    val viewCache: MutableMap<Int, View> = mutableMapOf()

    abstract fun setOverlayVisible(visible: Boolean)
    abstract fun <T : View> findCachedView(viewId: Int): T
}
