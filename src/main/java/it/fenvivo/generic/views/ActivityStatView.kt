/*
 * A stat tile with icon, title, value and a progress bar that switches between a loading state and
 * a content state. canLoad gates the switch: when the activity_can_load XML attribute is false,
 * init calls showContent and showLoading afterwards does nothing. Other XML attributes set texts,
 * accent color, icon and typeface once in initView, and the value setter adds "title value" to the
 * value's content description while the title is hidden from accessibility. Click listeners go to
 * the inflated child, not to this frame.
 */
package it.fenvivo.generic.views

import android.content.Context
import android.graphics.Typeface
import android.text.method.MovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import biz.zetesis.busfinderdroid.R
import unnamed.ViewIds

class ActivityStatView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
	lateinit var view: View

	/**
	 * True unless XML sets activity_can_load false; read by showLoading on every call.
	 */
	var canLoad: Boolean

	var title: CharSequence
		get() = findViewById<AppCompatTextView>(ViewIds.titleText).text.toString()
		set(value) {
			val titleTextView = findViewById<AppCompatTextView>(ViewIds.titleText)
			titleTextView.text = value
		}

	var value: CharSequence
		get() = findViewById<AppCompatTextView>(ViewIds.valueText).text.toString()
		set(value) {
			val valueTextView = findViewById<AppCompatTextView>(ViewIds.valueText)
			valueTextView.text = value
			val titleTextView = findViewById<AppCompatTextView>(ViewIds.titleText)
			// Built from the current title, so a title set after the value is not reflected here.
			valueTextView.contentDescription = titleTextView.text.toString() + " " + value
		}

	init {
		this.canLoad = true
		initView(context, attrs)
	}

	/**
	 * Opposite of showLoading: progress bar GONE, value VISIBLE; it does not check canLoad.
	 */
	fun showContent() {
		val loadingProgressBar = findViewById<ProgressBar>(ViewIds.progressBar)
		loadingProgressBar.visibility = GONE
		val valueTextView = findViewById<AppCompatTextView>(ViewIds.valueText)
		valueTextView.visibility = VISIBLE
	}

	private fun initView(ctx: Context, attrs: AttributeSet?) {
		this.view = LayoutInflater.from(ctx)
			.inflate(R.layout.layout_activity_stat, this, false)
		this.view.id = id
		addView(this.view)
		ViewCompat.setImportantForAccessibility(
			this.view.findViewById<AppCompatTextView>(ViewIds.titleText),
			ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO
		)
		// All reads from this TypedArray must happen before the recycle call at the end.
		val a =
			ctx.obtainStyledAttributes(attrs, R.styleable.ActivityStatView, 0, 0)
		// A missing title or value text falls back to an empty string.
		if (a.hasValue(R.styleable.ActivityStatView_activity_title)) {
			title = a.getText(R.styleable.ActivityStatView_activity_title) ?: ""
		}
		if (a.hasValue(R.styleable.ActivityStatView_activity_value)) {
			value = a.getText(R.styleable.ActivityStatView_activity_value) ?: ""
		}
		// use_accent turns on the accent color for the value, and is_bold chooses bold or the
		// default typeface.
		if (a.hasValue(R.styleable.ActivityStatView_activity_use_accent) && a.getBoolean(R.styleable.ActivityStatView_activity_use_accent, false)) {
			findViewById<AppCompatTextView>(ViewIds.valueText).setTextColor(
				ContextCompat.getColor(context, R.color.colorAccent))
		}
		if (a.hasValue(R.styleable.ActivityStatView_activity_icon)) {
			findViewById<AppCompatImageView>(ViewIds.iconImage).setImageDrawable(
				a.getDrawable(R.styleable.ActivityStatView_activity_icon)
			)
		}
		// The default true only matters when the attribute is present but unreadable as a boolean.
		if (a.hasValue(R.styleable.ActivityStatView_activity_can_load)) {
			canLoad = a.getBoolean(R.styleable.ActivityStatView_activity_can_load, true)
			if (!canLoad) {
				showContent()
			}
		}
		if (a.hasValue(R.styleable.ActivityStatView_activity_is_bold)) {
			// Bold keeps the current typeface family and adds the bold style, while false replaces
			// it with Typeface.DEFAULT, dropping any family the layout set.
			if (a.getBoolean(R.styleable.ActivityStatView_activity_is_bold, false)) {
				findViewById<AppCompatTextView>(ViewIds.valueText).setTypeface(
					findViewById<AppCompatTextView>(ViewIds.valueText).typeface,
					Typeface.BOLD
				)
			} else {
				findViewById<AppCompatTextView>(ViewIds.valueText).setTypeface(Typeface.DEFAULT)
			}
		}
		a.recycle()
	}

	/**
	 * With canLoad false the tile stays on its content state whatever the caller does.
	 */
	fun showLoading() {
		if (!canLoad) {
			return
		}
		val loadingProgressBar = findViewById<ProgressBar>(ViewIds.progressBar)
		loadingProgressBar.visibility = VISIBLE
		val valueTextView = findViewById<AppCompatTextView>(ViewIds.valueText)
		valueTextView.visibility = GONE
	}

	fun setValueMovementMethod(method: MovementMethod) {
		val valueTextView = findViewById<AppCompatTextView>(ViewIds.valueText)
		valueTextView?.movementMethod = method
	}

	/**
	 * The listener is set on the inflated child, so this FrameLayout itself keeps no click
	 * listener.
	 */
	override fun setOnClickListener(listener: OnClickListener?) {
		this.view.setOnClickListener(listener)
	}
}
