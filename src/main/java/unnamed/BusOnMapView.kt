/*
 * A map marker view that inflates the bus layout into itself when constructed and tints the
 * background of its main layout with a color given as an int or a hex string.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import biz.zetesis.busfinderdroid.R

class BusOnMapView(context: Context) : FrameLayout(context) {

    init {
        addView(LayoutInflater.from(context).inflate(R.layout.layout_bus_on_map, this, false))
    }

    fun setLabelColor(@ColorInt color: Int) {
        findViewById<ConstraintLayout>(ViewIds.layout_main).getBackground().setColorFilter(
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                color,
                BlendModeCompat.LIGHTEN
            )
        )
    }

    /**
     * Accepts codes with or without a leading #, for example "FF0000" becomes "#FF0000";
     * Color.parseColor throws IllegalArgumentException if the result is not a valid color.
     */
    fun setLabelColor(colorCode: String) {
        val c =
            if (colorCode.startsWith("#"))
                colorCode
            else
                "#" + colorCode
        setLabelColor(Color.parseColor(c))
    }

}
