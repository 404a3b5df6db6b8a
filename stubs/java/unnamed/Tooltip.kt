// Stand-in for the tooltip library: a text bubble in a PopupWindow beside an anchor view.
package unnamed

import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

class Tooltip private constructor(private val anchor: View) {

    enum class Align { START, CENTER, END }

    enum class Side { TOP, BOTTOM, START, END }

    private val textView = TextView(anchor.context)
    private val background = GradientDrawable()
    private val popup = PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    private var align = Align.CENTER
    private var side = Side.TOP
    private var autoDismissMillis = 0L

    init {
        textView.background = background
    }

    fun setCancelable(cancelable: Boolean): Tooltip {
        popup.isOutsideTouchable = cancelable
        return this
    }

    fun setDismissOnTouch(dismiss: Boolean): Tooltip {
        textView.setOnClickListener(if (dismiss) View.OnClickListener { dismiss() } else null)
        return this
    }

    fun setAutoDismiss(auto: Boolean, millis: Long): Tooltip {
        autoDismissMillis = if (auto) millis else 0L
        return this
    }

    fun setAlign(align: Align): Tooltip {
        this.align = align
        return this
    }

    fun setSide(side: Side): Tooltip {
        this.side = side
        return this
    }

    fun setText(text: String?): Tooltip {
        textView.text = text
        return this
    }

    fun setTextSize(sp: Int): Tooltip {
        textView.textSize = sp.toFloat()
        return this
    }

    fun setTextColor(color: Int): Tooltip {
        textView.setTextColor(color)
        return this
    }

    fun setBackgroundColor(color: Int): Tooltip {
        background.setColor(color)
        return this
    }

    fun setCornerRadius(radius: Int): Tooltip {
        background.cornerRadius = radius * anchor.resources.displayMetrics.density
        return this
    }

    fun setShadow(shadow: Boolean): Tooltip {
        popup.elevation = if (shadow) 8 * anchor.resources.displayMetrics.density else 0f
        return this
    }

    fun setPadding(left: Int, top: Int, right: Int, bottom: Int): Tooltip {
        textView.setPadding(left, top, right, bottom)
        return this
    }

    fun show() {
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val w = textView.measuredWidth
        val h = textView.measuredHeight
        val x = when (side) {
            Side.START -> -w
            Side.END -> anchor.width
            else -> when (align) {
                Align.START -> 0
                Align.CENTER -> (anchor.width - w) / 2
                Align.END -> anchor.width - w
            }
        }
        val y = when (side) {
            Side.TOP -> -anchor.height - h
            Side.BOTTOM -> 0
            else -> -(anchor.height + h) / 2
        }
        popup.showAsDropDown(anchor, x, y, Gravity.TOP or Gravity.START)
        if (autoDismissMillis > 0) {
            Handler(Looper.getMainLooper()).postDelayed({ dismiss() }, autoDismissMillis)
        }
    }

    fun dismiss() {
        popup.dismiss()
    }

    companion object {
        fun of(anchor: View): Tooltip = Tooltip(anchor)
    }
}
