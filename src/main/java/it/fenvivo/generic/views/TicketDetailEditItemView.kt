/*
 * Shows a labelled, editable ticket field built from layout_ticket_detail_edit_item. Both
 * constructors call initView, which inflates and adds the layout, hides the title from
 * accessibility services and applies the tde_title, tde_value and tde_value_hint attributes. The
 * title, value, valueHint, error and inputType properties then read and write the title text view
 * and the value edit text found through getCachedView.
 */
package it.fenvivo.generic.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import biz.zetesis.busfinderdroid.R
import unnamed.ResourceIds
import unnamed.ViewIds

class TicketDetailEditItemView : FrameLayout {


    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }

    lateinit var view: View

    private val viewCache = mutableMapOf<Int, View?>()

    fun initView(ctx: Context, attrs: AttributeSet?) {

        view = LayoutInflater.from(ctx).inflate(R.layout.layout_ticket_detail_edit_item, this, false)
        // The inflated root takes this view's own id.
        view.id = id

        addView(view)

        // The title is kept out of accessibility because the value setter folds the title text
        // into the edit text's content description.
        view.findViewById<AppCompatTextView>(ViewIds.tv_title).also {
            ViewCompat.setImportantForAccessibility(it, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO)
        }

        val ta = ctx.obtainStyledAttributes(attrs, R.styleable.TicketDetailEditItemView, 0, 0)

        if (ta.hasValue(R.styleable.TicketDetailEditItemView_tde_title)) {
            // Title is applied before value so that the content description built by the value
            // setter includes it.
            title = ta.getText(R.styleable.TicketDetailEditItemView_tde_title)
        }

        if (ta.hasValue(R.styleable.TicketDetailEditItemView_tde_value)) {
            value = ta.getText(R.styleable.TicketDetailEditItemView_tde_value)
        }

        if (ta.hasValue(R.styleable.TicketDetailEditItemView_tde_value_hint)) {
            // A missing et_value is skipped here by the null-safe call.
            getCachedView(ViewIds.et_value)?.apply {
                (this as AppCompatEditText).hint = ta.getText(R.styleable.TicketDetailEditItemView_tde_value_hint)
            }
        }


        ta.recycle()
    }

    var title: CharSequence
        get() = (getCachedView(ViewIds.tv_title) as AppCompatTextView).text.toString()
        set(value) {
            (getCachedView(ViewIds.tv_title) as AppCompatTextView).text = value
        }

    var value: CharSequence
        get() = (getCachedView(ViewIds.et_value) as AppCompatEditText).text.toString()
        set(value) {
            (getCachedView(ViewIds.et_value) as AppCompatEditText).apply {
                setText(value)
                // Built from the title text, a space and the value: title Seat and value 12A give
                // Seat 12A. Setting the title afterwards leaves this description unchanged.
                contentDescription =
                    (getCachedView(ViewIds.tv_title) as AppCompatTextView).text.toString() + " " + value
            }
        }

    var valueHint: CharSequence
        get() = (getCachedView(ViewIds.et_value) as AppCompatEditText).hint.toString()
        set(value) {
            (getCachedView(ViewIds.et_value) as AppCompatEditText).hint = value
        }


    var error: CharSequence
        get() = (getCachedView(ViewIds.et_value) as AppCompatEditText).error
        set(value) {
            (getCachedView(ViewIds.et_value) as AppCompatEditText).error = value
        }

    var inputType: Int
        get() = (getCachedView(ViewIds.et_value) as AppCompatEditText).inputType
        set(value) {
            (getCachedView(ViewIds.et_value) as AppCompatEditText).inputType = value
        }

    /**
     * The nullable cast makes this a no-op when et_value is absent.
     */
    fun setValueEnaled(enabled: Boolean) {
        (getCachedView(ViewIds.et_value) as AppCompatEditText?)?.apply {
            isEnabled = enabled
        }
    }

    /**
     * Hits come from viewCache, misses go to findViewById, and only found views are stored.
     */
    private fun getCachedView(@IdRes idRes: Int): View? {
        var view = viewCache[idRes]

        if (view == null) {
            view = findViewById(idRes)

            if (view != null) {
                viewCache[idRes] = view
            }
        }

        return view
    }

}
