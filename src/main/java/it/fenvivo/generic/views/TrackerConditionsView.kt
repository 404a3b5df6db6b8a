/*
 * Shows a checkbox for accepting the conditions, next to an HTML label. On creation the layout is
 * inflated into this view. The label is built from a string resource that takes two link URLs as
 * format arguments, then made clickable. Callers observe acceptance through
 * setOnCheckedChangedListener, which forwards the listener to the checkbox.
 */
package it.fenvivo.generic.views

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import biz.zetesis.busfinderdroid.R
import unnamed.ViewIds

class TrackerConditionsView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_tracker_conditions, this, false)
        addView(view)
        val textView = findViewById<AppCompatTextView>(ViewIds.conditionsText)

        // Below API 24 only the one-argument fromHtml exists. From API 24, FROM_HTML_MODE_LEGACY
        // keeps the same parsing on the newer overload.
        textView.text = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Html.fromHtml(
                context.getString(R.string.i_accept_tracker_conditions,
                    "https://portal.example/infos/app/privacy/",
                    "https://portal.example/infos/app/terms_conditions/"
                )
            )
        } else {
            Html.fromHtml(
                context.getString(R.string.i_accept_tracker_conditions,
                    "https://portal.example/infos/app/privacy/",
                    "https://portal.example/infos/app/terms_conditions/"
                ) , Html.FROM_HTML_MODE_LEGACY
            )
        }

        // Without a LinkMovementMethod the anchors are styled as links, but tapping them does
        // nothing.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    fun setOnCheckedChangedListener(listener: CompoundButton.OnCheckedChangeListener?) {
        val checkBox = findViewById<CheckBox>(ViewIds.conditionsCheck)
        // Passing null removes any listener set earlier.
        checkBox.setOnCheckedChangeListener(listener)
    }


}
