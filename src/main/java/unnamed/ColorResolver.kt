/*
 * Turns server colour codes into colour ints for views, with a theme colour as the fallback.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import biz.zetesis.busfinderdroid.R

object ColorResolver {

    /**
     * Parses a route colour code, with or without its leading '#'. A null, empty or unparsable
     * code gives the colour of defaultColorRes instead.
     */
    @JvmStatic
    @ColorInt
    fun resolveColor(
        ctx: Context,
        colorCode: String?,
        @ColorRes defaultColorRes: Int = R.color.colorPrimary
    ): Int {
        if (!colorCode.isNullOrBlank()) {
            // Spaces around the code are dropped before parsing.
            val code = colorCode.trim()
            try {
                // Adds the '#' that parseColor needs, so "1E88E5" becomes "#1E88E5". parseColor
                // accepts six or eight hex digits.
                return Color.parseColor(if (code.startsWith("#")) code else "#$code")
            } catch (e: IllegalArgumentException) {
                // Falls through to the default colour.
            }
        }
        return ContextCompat.getColor(ctx, defaultColorRes)
    }
}
