/*
 * Compound view that inflates the effective-date layout into itself and exposes a title and a
 * two-option value backed by the this-month and next-month radios. The optional dc_title attribute
 * seeds the title at construction. Lookups go through a cache keyed by view id.
 */
package unnamed

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import biz.zetesis.busfinderdroid.R

/**
 * This allows the user to change a ticket effective date.
 *
 */
@Suppress("unused")
class TicketEffectiveDateChanger : FrameLayout {
    /**
     * Only non-null lookups are stored, so a missed id is searched again on each call.
     */
    private val viewCache: MutableMap<Int, View?> = LinkedHashMap()

    private fun init(ctx: Context, attrs: AttributeSet?) {
        view = LayoutInflater.from(ctx).inflate(R.layout.layout_ticket_effective_date_changer_item, null)
        // The inflated child takes this view's id, which the attrs super constructor has already
        // read.
        view.id = id
        addView(view)
        ViewCompat.setAccessibilityLiveRegion(
            view.findViewById<AppCompatTextView>(ViewIds.titleText),
            ViewCompat.ACCESSIBILITY_LIVE_REGION_ASSERTIVE
        )
        // The title attribute sets the title when present.
        val attributes = ctx.obtainStyledAttributes(attrs, R.styleable.TicketEffectiveDateChanger, 0, 0)
        // The title attribute sets only the text. The radio content descriptions are not updated
        // the way the title setter updates them.
        if (attributes.hasValue(R.styleable.TicketEffectiveDateChanger_dc_title)) {
            val titleView: TextView? = view.findViewById(ViewIds.titleText)
            titleView?.text = attributes.getText(R.styleable.TicketEffectiveDateChanger_dc_title)
        }

        // The typed array is recycled only after the title has been read.
        attributes.recycle()
    }

    /**
     * Setting the title also prefixes each radio's content description. For example, title
     * "Validity" and radio text "This month" give "Validity This month".
     */
    var title: CharSequence
        get() = findCachedView<AppCompatTextView>(ViewIds.titleText).text.toString()
        set(text) {
            (findCachedView<AppCompatTextView>(ViewIds.titleText)).text = text
            (findCachedView<AppCompatRadioButton>(ViewIds.thisMonthRadio)).contentDescription =
                text.toString() + " " + (findCachedView<AppCompatRadioButton>(ViewIds.thisMonthRadio)).text
            (findCachedView<AppCompatRadioButton>(ViewIds.nextMonthRadio)).contentDescription =
                text.toString() + " " + (findCachedView<AppCompatRadioButton>(ViewIds.nextMonthRadio)).text
        }

    /**
     * Any state where the this-month radio is unchecked reads as "next_month", including neither
     * radio being checked. The setter checks the matching radio and throws for any other string.
     */
    var value: CharSequence
        get() = when {
            (findCachedView<AppCompatRadioButton>(ViewIds.thisMonthRadio)).isChecked -> "this_month"
            else -> "next_month"
        }
        set(value) {
            when (value) {
                "this_month" -> (findCachedView<AppCompatRadioButton>(ViewIds.thisMonthRadio)).isChecked = true
                "next_month" -> (findCachedView<AppCompatRadioButton>(ViewIds.nextMonthRadio)).isChecked = true
                else -> throw IllegalArgumentException("Il valore passato al campo '" + "value" + "' non è valido!!")
            }
        }

    /**
     * Get the view, the custom layout got by inflating [R.layout.layout_ticket_effective_date_changer_item]
     * putting it as a child of a FrameLayout.
     *
     */
    lateinit var view: View

    /**
     * Find the cached view by id.
     *
     * @param id The view id
     *
     * @return the view.
     */
    fun <T : View?> findCachedView(id: Int): T {
        // The lookup searches this view's hierarchy. The unchecked cast lets a wrong type fail
        // only where the result is used.
        var result = viewCache[id]
        if (result == null) {
            result = findViewById(id)
            if (result != null) {
                viewCache[id] = result as View?
            }
        }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /**
     * Both constructors run init, so the layout is inflated and attached however the view is
     * created.
     */
    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    companion object
}
