/*
 * Shows one titled value row. Each constructor inflates the item layout, adds it as the only
 * child, and fills the title and value text views from the tdi_title and tdi_value XML attributes.
 * setTitle and setValue write those views, and getTitle and getValue read them back as plain
 * strings. The title view is hidden from accessibility, while the value's content description
 * joins title and value, so a screen reader announces the pair once as a single phrase.
 */
package it.fenvivo.generic.views

import android.content.Context
import android.content.res.TypedArray
import android.text.method.MovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import biz.zetesis.busfinderdroid.R
import unnamed.ResourceIds
import unnamed.ViewIds

class TicketDetailItemView : FrameLayout {

    lateinit var view: View

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    fun init(ctx: Context, attrs: AttributeSet?) {
        // Inflating with no parent drops the root's layout_ attributes, so addView gives it
        // FrameLayout's default layout params.
        view = LayoutInflater.from(ctx).inflate(R.layout.layout_ticket_detail_item, null)
        this.view.id = this.id
        addView(view)

        ViewCompat.setImportantForAccessibility(view.findViewById<AppCompatTextView>(ViewIds.title), ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO)

        // setValue reads the title, so the title is set first.
        var a: TypedArray = ctx.obtainStyledAttributes(attrs, R.styleable.TicketDetailItemView, 0, 0)

        if (a.hasValue(R.styleable.TicketDetailItemView_tdi_title)) {
            val title = a.getText(R.styleable.TicketDetailItemView_tdi_title)
            setTitle(title)
        }

        if (a.hasValue(R.styleable.TicketDetailItemView_tdi_value)) {
            val value = a.getText(R.styleable.TicketDetailItemView_tdi_value)
            setValue(value)
        }

        a.recycle()
    }

    fun setTitle(value: CharSequence) {
        findViewById<AppCompatTextView>(ViewIds.title).text = value
    }

    fun setValue(value: CharSequence) {
        findViewById<AppCompatTextView>(ViewIds.value).text = value
        // Built from the title as it stands at this moment. For example, title "Price" and value
        // "2.50" give the description "Price 2.50". An empty title leaves a leading space.
        findViewById<AppCompatTextView>(ViewIds.value).contentDescription = findViewById<AppCompatTextView>(ViewIds.title).text.toString() + " " + value
    }

    fun setValueMovementMethod(method: MovementMethod) {
        // With the safe call, a layout without a value view makes this method do nothing.
        findViewById<TextView>(ViewIds.value)?.movementMethod = method
    }

    fun getTitle(): CharSequence {
        // This returns a plain String copy, so any styling spans on the shown text are dropped.
        return findViewById<AppCompatTextView>(ViewIds.title).text.toString()
    }

    fun getValue(): CharSequence {
        return findViewById<AppCompatTextView>(ViewIds.value).text.toString()
    }
}
