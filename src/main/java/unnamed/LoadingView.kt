/*
 * Loading overlay that debounces show and hide through runnables posted on the view's own queue.
 * show() sets the text, cancels any pending hide and schedules the fade-in. hide() cancels a
 * pending show, then either hides at once or schedules the fade-out for the rest of the minimum
 * display time. Pending flags stop repeated calls from queueing duplicates, and attaching or
 * detaching drops every pending post.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import biz.zetesis.busfinderdroid.R

// Appears 250 ms after show() and, once visible, stays at least 500 ms.
class LoadingView(context: Context, isLoadingCentered: Boolean) : FrameLayout(context) {

    var centered: Boolean = isLoadingCentered
    /**
     * -1 means no fade-in has run since the last show or hide, which hide() treats as "hide at
     * once".
     */
    private var shownAtMillis: Long = -1L
    /**
     * Checked by showRunnable so a fade-in can't start once hide() has been called.
     */
    private var hideRequested: Boolean = false
    private var showPending: Boolean = false
    private var hidePending: Boolean = false

    private val showRunnable = Runnable {
        showPending = false
        if (!hideRequested) {
            shownAtMillis = System.currentTimeMillis()
            DialogHelper.fadeView(this@LoadingView, true, this@LoadingView.context)
        }
    }

    private val hideRunnable = Runnable {
        hidePending = false
        shownAtMillis = -1L
        DialogHelper.fadeView(this@LoadingView, false, this@LoadingView.context)
    }

    init {
        inflateLayout()
    }

    private fun inflateLayout() {
        // The layout is chosen from centered at construction; changing centered later doesn't
        // re-inflate.
        addView(
            LayoutInflater.from(this.context).inflate(
                if (this.centered) R.layout.layout_loading else R.layout.layout_loading_top, this,
                false
            )
        )
    }

    fun cancelPending() {
        removeCallbacks(hideRunnable)
        removeCallbacks(showRunnable)
        showPending = false
        hidePending = false
    }

    @Synchronized
    fun show(loadingStringRes: Int) {
        if (loadingStringRes != 0) {
            findViewById<AppCompatTextView>(R.id.tv_loading)?.setText(loadingStringRes)
        }
        shownAtMillis = -1
        hideRequested = false
        removeCallbacks(hideRunnable)
        hidePending = false
        if (!showPending) {
            postDelayed(showRunnable, 250L)
            showPending = true
        }
    }

    @Synchronized
    fun hide() {
        hideRequested = true
        removeCallbacks(showRunnable)
        showPending = false
        val currentTime = System.currentTimeMillis()
        val cancelable = currentTime - this.shownAtMillis
        // Example: a fade-in at t=1000 and a hide at t=1200 give 200, so hideRunnable runs 300 ms
        // later; at t=1600, or with shownAtMillis at -1, the view goes GONE at once with no fade.
        if (cancelable < 500L && this.shownAtMillis != -1L) {
            if (!hidePending) {
                postDelayed(hideRunnable, 500L - cancelable)
                hidePending = true
            }
        } else {
            visibility = View.GONE
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        this.cancelPending()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        this.cancelPending()
    }

    companion object

}
