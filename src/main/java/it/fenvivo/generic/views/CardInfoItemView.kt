/*
 * A card row with title, number, expiration, progress bar, retry button and delete button, moved
 * between states by showCard, reset, clearCard and showLoading. Each state method sets the texts
 * and the visibility and enabled flag of the widgets it touches, so the last call decides what
 * shows. showCard fills in the card and offers delete; reset clears all texts and offers retry;
 * clearCard blanks number and expiration, hides every control and keeps the title; showLoading
 * clears all texts and shows only the progress bar. Hiding uses INVISIBLE, so the row keeps its
 * size across states.
 */
package it.fenvivo.generic.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import biz.zetesis.busfinderdroid.R
import unnamed.ResourceIds
import unnamed.ViewIds

class CardInfoItemView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
	lateinit var view: View

	/**
	 * Reads and writes the title text directly; state methods overwrite it.
	 */
	var title: String
		get() = findViewById<AppCompatTextView>(ViewIds.titleText).text.toString()
		set(value) {
			findViewById<AppCompatTextView>(ViewIds.titleText).text = value
		}

	init {
		initView(context, attrs)
	}

	private fun initView(ctx: Context, attrs: AttributeSet?) {
		this.view = LayoutInflater.from(ctx)
			.inflate(R.layout.layout_card_info_item, this, false)
		this.view.id = id
		addView(this.view)
		val a =
			ctx.obtainStyledAttributes(attrs, R.styleable.CardInfoItemView, 0, 0)
		// These calls read from the inflated layout, which addView has already attached.
		if (a.hasValue(R.styleable.CardInfoItemView_ci_title)) {
			findViewById<AppCompatTextView>(ViewIds.titleText)?.text =
				a.getText(R.styleable.CardInfoItemView_ci_title)
		}
		if (a.hasValue(R.styleable.CardInfoItemView_ci_number)) {
			findViewById<AppCompatTextView>(ViewIds.cardNumberText)?.text =
				a.getText(R.styleable.CardInfoItemView_ci_number)
		}
		if (a.hasValue(R.styleable.CardInfoItemView_ci_expiration)) {
			findViewById<AppCompatTextView>(ViewIds.expirationText)?.text =
				a.getText(R.styleable.CardInfoItemView_ci_expiration)
		}
		a.recycle()
	}

	/**
	 * Title comes from the card_data string, not from the argument list or the ci_title attribute.
	 */
	fun showCard(cardNumber: String, expiration: String) {
		findViewById<AppCompatTextView>(ViewIds.titleText).text =
			context.getText(R.string.card_data)
		findViewById<AppCompatTextView>(ViewIds.cardNumberText).text =
			cardNumber
		findViewById<AppCompatTextView>(ViewIds.expirationText).text =
			expiration
		var cardNumberSpeak = ""
		// Keeps what follows the last '*', or the whole number when there is none:
		// "************1234" gives "1234", while "**** 1234" gives " 1234" with its leading space.
		val cardLast4Numbers =
			cardNumber.substringAfterLast("*")
		// Separates the characters with spaces, so "1234" becomes "1 2 3 4 " and each digit is
		// announced on its own.
		for (i in cardLast4Numbers.indices) {
			cardNumberSpeak += cardLast4Numbers[i].toString() + " "
		}
		// The announcement joins the card_data text, the number sentence with the spaced digits,
		// the expiration label and the date.
		findViewById<AppCompatTextView>(ViewIds.cardNumberText)
			.contentDescription =
			context.getString(R.string.card_data) +
				context.getString(R.string.your_card_number_ends_with_x, cardNumberSpeak) + " " +
				context.getString(R.string.expiration_) + " " + expiration
		findViewById<ProgressBar>(ViewIds.progressBar).visibility = INVISIBLE
		findViewById<AppCompatImageButton>(ViewIds.retryButton).visibility =
			INVISIBLE
		findViewById<AppCompatImageButton>(ViewIds.retryButton).isEnabled = false
		findViewById<AppCompatImageButton>(ViewIds.deleteCardButton).visibility = VISIBLE
		findViewById<AppCompatImageButton>(ViewIds.deleteCardButton).isEnabled = true
	}

	/**
	 * Empty row with only retry visible and enabled; the title is cleared too.
	 */
	fun reset() {
		findViewById<ProgressBar>(ViewIds.progressBar).visibility = INVISIBLE
		findViewById<AppCompatTextView>(ViewIds.titleText).text = ""
		findViewById<AppCompatTextView>(ViewIds.cardNumberText).text = ""
		findViewById<AppCompatTextView>(ViewIds.expirationText).text = ""

		findViewById<AppCompatImageButton>(ViewIds.retryButton).visibility = VISIBLE
		findViewById<AppCompatImageButton>(ViewIds.retryButton).isEnabled = true
		findViewById<AppCompatImageButton>(ViewIds.deleteCardButton).visibility =
			INVISIBLE
		findViewById<AppCompatImageButton>(ViewIds.deleteCardButton).isEnabled = false
	}

	/**
	 * Unlike reset and showLoading, this keeps the title text and leaves no button usable.
	 */
	fun clearCard() {
		findViewById<AppCompatTextView>(ViewIds.cardNumberText).text = ""
		findViewById<AppCompatTextView>(ViewIds.expirationText).text = ""

		findViewById<ProgressBar>(ViewIds.progressBar).visibility = INVISIBLE

		findViewById<AppCompatImageButton>(ViewIds.retryButton).visibility =
			INVISIBLE
		findViewById<AppCompatImageButton>(ViewIds.retryButton).isEnabled = false

		findViewById<AppCompatImageButton>(ViewIds.deleteCardButton).visibility =
			INVISIBLE
		findViewById<AppCompatImageButton>(ViewIds.deleteCardButton).isEnabled = false
	}

	/**
	 * Buttons are disabled as well as hidden, so taps cannot reach their listeners while loading.
	 */
	fun showLoading() {
		findViewById<AppCompatImageButton>(ViewIds.deleteCardButton).visibility =
			INVISIBLE
		findViewById<AppCompatImageButton>(ViewIds.deleteCardButton).isEnabled = false
		findViewById<AppCompatImageButton>(ViewIds.retryButton).visibility =
			INVISIBLE
		findViewById<AppCompatImageButton>(ViewIds.retryButton).isEnabled = false

		findViewById<AppCompatTextView>(ViewIds.titleText).text = ""
		findViewById<AppCompatTextView>(ViewIds.cardNumberText).text = ""
		findViewById<AppCompatTextView>(ViewIds.expirationText).text = ""
		findViewById<ProgressBar>(ViewIds.progressBar).visibility = VISIBLE
	}

	/**
	 * Set once on the button; enabling and visibility from the state methods decide when it can
	 * fire.
	 */
	fun setOnDeleteCardClickListener(listener: OnClickListener) {
		findViewById<AppCompatImageButton>(ViewIds.deleteCardButton)
			.setOnClickListener(listener)
	}

	fun setOnRetryClickListener(listener: OnClickListener) {
		findViewById<AppCompatImageButton>(ViewIds.retryButton)
			.setOnClickListener(listener)
	}
}
