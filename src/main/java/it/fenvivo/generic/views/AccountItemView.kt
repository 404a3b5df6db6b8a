/*
 * A FrameLayout that inflates a title and value row, fills it from the account_title and
 * account_value XML attributes, and lets code change both texts later. The title is hidden from
 * accessibility, and the value setter writes "title value" into the value's content description,
 * so a screen reader announces the pair once, from the value. Both getters return plain String
 * copies, so any styling spans are dropped.
 */
package it.fenvivo.generic.views

import android.content.Context
import android.text.method.MovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import biz.zetesis.busfinderdroid.R
import unnamed.ResourceIds
import unnamed.ViewIds

class AccountItemView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
	lateinit var view: View

	var title: CharSequence
		get() = findViewById<AppCompatTextView>(ViewIds.titleText).text.toString()
		set(value) {
			findViewById<AppCompatTextView>(ViewIds.titleText).text = value
		}

	var value: CharSequence
		get() = findViewById<AppCompatTextView>(ViewIds.valueText).text.toString()
		set(value) {
			findViewById<AppCompatTextView>(ViewIds.valueText).text = value
			findViewById<AppCompatTextView>(ViewIds.valueText).contentDescription =
				findViewById<AppCompatTextView>(ViewIds.titleText).text.toString() + " " + value
		}

	init {
		initView(context, attrs)
	}

	private fun initView(ctx: Context, attrs: AttributeSet?) {
		// Inflated without attaching, then added by hand on the next lines; findViewById calls on
		// this frame reach its children only after addView.
		this.view = LayoutInflater.from(ctx)
			.inflate(R.layout.layout_account_item, this, false)
		// Copies this view's id, read from its XML attributes by the super constructor, onto the
		// inflated root.
		this.view.id = id
		addView(this.view)
		ViewCompat.setImportantForAccessibility(
			this.view.findViewById<AppCompatTextView>(ViewIds.titleText),
			ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO
		)
		val a =
			ctx.obtainStyledAttributes(attrs, R.styleable.AccountItemView, 0, 0)
		// Title is applied before value so the description built by the value setter includes it.
		if (a.hasValue(R.styleable.AccountItemView_account_title)) {
			title = a.getText(R.styleable.AccountItemView_account_title)
		}
		if (a.hasValue(R.styleable.AccountItemView_account_value)) {
			value = a.getText(R.styleable.AccountItemView_account_value)
		}
		a.recycle()
	}

	fun setValueMovementMethod(method: MovementMethod) {
		val valueTextView = findViewById<AppCompatTextView>(ViewIds.valueText)
		valueTextView?.movementMethod = method
	}
}
