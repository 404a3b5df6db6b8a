/*
 * Compound view for picking a count. It inflates a layout with a title, a quantity text and minus
 * and plus buttons, and stores the count only as that text. The buttons parse the text, step it by
 * one between a floor of 0 or 1 (chosen by allowZero) and a ceiling of 99, then write it back
 * through value, which also refreshes the accessibility description. init must run before any
 * property access, because title, value and showQuantityPicker all reach into the lateinit view.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import biz.zetesis.busfinderdroid.R

@SuppressLint("CustomViewStyleable")
class QuantityChangerView : FrameLayout {
    constructor(context: Context) : super(context) {
        init(context, null)
    }

    var allowZero = false

    lateinit var view: View

    /**
     * true if the quantity should be shown
     */
    var showQuantityPicker: Boolean = true

        set(showQuantity) {
            // GONE rather than INVISIBLE, so the hidden picker frees its layout space.
            val container = view.findViewById<LinearLayout>(ViewIds.quantityPicker)

            container.visibility = if (showQuantity) View.VISIBLE else View.GONE
            field = showQuantity
        }

    var title: CharSequence
        get() = (view.findViewById<View>(ViewIds.tvTitle) as AppCompatTextView).text.toString()
        set(title) {
            (view.findViewById<View>(ViewIds.tvTitle) as AppCompatTextView).text = title
        }

    /**
     * The quantity text is the only store of the count and clicks parse it back, so it must hold
     * an integer before either button is pressed. The setter also builds the description from the
     * title, e.g. title "Adults" and value "2" give "Adults 2".
     */
    var value: CharSequence
        get() = (view.findViewById<View>(ViewIds.tvQuantity) as AppCompatTextView).text.toString()
        set(value) {
            (view.findViewById<View>(ViewIds.tvQuantity) as AppCompatTextView).text = value
            (view.findViewById<View>(ViewIds.tvQuantity) as AppCompatTextView).contentDescription =
                "" + (view.findViewById<View>(ViewIds.tvTitle) as AppCompatTextView).text + " " + value
        }

    private fun init(ctx: Context, attrs: AttributeSet?) {
        view =
            LayoutInflater.from(ctx).inflate(R.layout.layout_ticket_quantity_changer_item, null)
        view.id = id
        addView(view)
        // The title is kept out of accessibility because the quantity's description already
        // includes it.
        androidx.core.view.ViewCompat.setImportantForAccessibility(view.findViewById<View>(ViewIds.tvTitle), androidx.core.view.ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO)
        (view.findViewById<View>(ViewIds.btnMinus) as AppCompatImageButton).setOnClickListener { view -> onMinusClick(view) }
        (view.findViewById<View>(ViewIds.btnPlus) as AppCompatImageButton).setOnClickListener { view -> onPlusClick(view) }

        val typedArray = ctx.obtainStyledAttributes(attrs, R.styleable.QuantityChangerItemView, 0, 0)

        if (typedArray.hasValue(R.styleable.QuantityChangerItemView_qc_title)) {
            title = typedArray.getText(R.styleable.QuantityChangerItemView_qc_title).toString()
        }

        if (typedArray.hasValue(R.styleable.QuantityChangerItemView_qc_value)) {
            value = typedArray.getText(R.styleable.QuantityChangerItemView_qc_value).toString()
        }

        // Defaults to true when the attribute is absent, and goes through the setter so the
        // container's visibility is applied.
        showQuantityPicker = typedArray.getBoolean(R.styleable.QuantityChangerItemView_qc_show_quantity_picker, true)

        typedArray.recycle()
    }

    private fun onMinusClick(view: View) {
        var quantity = Integer.parseInt(
            findViewById<AppCompatTextView>(ViewIds.tvQuantity).text.toString()
        )


        // Floor check: with allowZero false, a count of 1 stays 1, while 3 becomes 2.
        if (allowZero) {
            if (quantity == 0) {
                return
            }
        } else {
            if (quantity == 1) {
                return
            }
        }
        quantity--

        value = "$quantity"
        // Announces the changed count to accessibility services.
        findViewById<AppCompatTextView>(ViewIds.tvQuantity).sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
    }

    private fun onPlusClick(view: View) {
        var quantity = Integer.parseInt(
            findViewById<AppCompatTextView>(ViewIds.tvQuantity).text.toString()
        )

        // The plus button stops at 99; a larger count can only come from setting value directly.
        if (quantity == 99) {
            return
        }

        quantity++

        value = "$quantity"
        findViewById<AppCompatTextView>(ViewIds.tvQuantity).sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
    }
}
