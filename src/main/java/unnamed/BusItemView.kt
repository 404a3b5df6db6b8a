/*
 * Shows one bus indication row. The inflated layout holds a label, a bus icon and an overlay icon,
 * and each setter looks its view up by id.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import biz.zetesis.busfinderdroid.R

class BusItemView(context: Context) : BaseOverlayLayout(context)
{
    init
    {
        // The layout is inflated with attachToRoot false, so the returned root can then be added
        // explicitly as this view's child.
        addView(LayoutInflater.from(context).inflate(R.layout.layout_bus_indication, this, false))
    }

    fun setBus(bus : String)
    {
        findViewById<AppCompatTextView>(ViewIds.busLabel).text = bus
    }

    override fun setOverlayVisible(show : Boolean)
    {
        findViewById<AppCompatImageView>(ViewIds.overlayIcon).visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setBusIcon(iconResId : Int)
    {
        // Resolves the drawable through ContextCompat with this view's context before setting it.
        findViewById<AppCompatImageView>(ViewIds.busIcon).setImageDrawable(ContextCompat.getDrawable(context, iconResId))
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : View> findCachedView(viewId: Int): T = (viewCache[viewId] ?: findViewById<View>(viewId)?.also { viewCache[viewId] = it }) as T
}
