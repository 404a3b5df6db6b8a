/*
 * Shows a header with a title and a subtitle. The init block inflates the header layout into this
 * view. It then copies the tfh_title and tfh_subtitle XML attributes into the matching text views.
 */
package it.fenvivo.generic.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import biz.zetesis.busfinderdroid.R
import unnamed.ResourceIds
import unnamed.ViewIds

class TrackerFromHomeHeaderView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    init {
        initFromAttributes(attrs)
    }

    fun initFromAttributes(attrs: AttributeSet?) {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_header_tracker_from_home, this, false)
        addView(view)

        // This must run after inflate and addView, because findViewById only finds the text views
        // once the layout is a child. An absent attribute leaves the layout's own text in place.
        val array = context.obtainStyledAttributes(attrs, R.styleable.TrackerFromHomeHeaderView, 0, 0)
        if (array.hasValue(R.styleable.TrackerFromHomeHeaderView_tfh_title)) {
            findViewById<AppCompatTextView>(ViewIds.title).text = array.getText(R.styleable.TrackerFromHomeHeaderView_tfh_title)
        }

        if (array.hasValue(R.styleable.TrackerFromHomeHeaderView_tfh_subtitle)) {
            findViewById<AppCompatTextView>(ViewIds.subtitle).text = array.getText(R.styleable.TrackerFromHomeHeaderView_tfh_subtitle)
        }
        // Recycled only after both reads. The TypedArray must not be touched past this point.
        array.recycle()
    }

    private fun setSubtitle(subtitle: String) {
        findViewById<AppCompatTextView>(ViewIds.subtitle).text = subtitle
    }

    private fun setTitle(title: String) {
        findViewById<AppCompatTextView>(ViewIds.title).text = title
    }

    companion object {
        private val TAG = TrackerFromHomeHeaderView::class.java.simpleName
    }

}
