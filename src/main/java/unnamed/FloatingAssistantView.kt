/*
 * A frame that inflates a layout holding a floating action button; tapping the button hides it and
 * opens TripAssistantActivity in a new task. The class implements both gesture-listener interfaces
 * and builds a GestureDetector, but every callback declines the event, so taps reach the button
 * through ordinary touch dispatch.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import biz.zetesis.busfinderdroid.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import it.fenvivo.generic.activities.TripAssistantActivity

class FloatingAssistantView(context: Context) : FrameLayout(context), GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

	private val viewCache: MutableMap<Int, View> = mutableMapOf()
	private val viewConfiguration: ViewConfiguration = ViewConfiguration.get(getContext())
	private val touchSlop: Int = viewConfiguration.scaledTouchSlop
	private var gestureDetector: GestureDetector

	init {
		// Inflated with attachToRoot false and then added explicitly, so the layout becomes this
		// frame's only child.
		val view = LayoutInflater.from(getContext()).inflate(R.layout.layout_fab_window_alert, this, false)
		this.addView(view)
		gestureDetector = GestureDetector(getContext(), this)
		view.findViewById<FloatingActionButton>(ViewIds.assistantFab).setOnClickListener { v: View -> openTripAssistant(v) }
	}

	/**
	 * The button is fetched again through the cache rather than taken from the v argument.
	 */
	private fun openTripAssistant(v: View) {
		(findViewCached(ViewIds.assistantFab) as FloatingActionButton).hide()
		val context = context
		val intent = Intent(getContext(), TripAssistantActivity::class.java)
		// Needed because the view's Context may not be an Activity, and starting an activity from
		// a non-Activity Context requires FLAG_ACTIVITY_NEW_TASK.
		intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
		context.startActivity(intent)
	}

	/**
	 * Does not intercept touches, so child views receive events through normal dispatch; none of
	 * the gesture callbacks below consume anything.
	 */
	override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
		return false
	}

	override fun onDown(e: MotionEvent): Boolean {
		return false;
	}

	override fun onShowPress(e: MotionEvent) {
	}

	override fun onSingleTapUp(e: MotionEvent): Boolean {
		return false;
	}

	override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
		return false;
	}

	override fun onLongPress(e: MotionEvent) {
	}

	override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
		return false;
	}

	override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
		return false;
	}

	override fun onDoubleTap(e: MotionEvent): Boolean {
		return false;
	}

	override fun onDoubleTapEvent(e: MotionEvent): Boolean {
		return false;
	}

	private fun findViewCached(id: Int): View? {
		// Only successful lookups are cached; the children are fixed after init, so entries stay
		// valid for the life of the view.
		var v = viewCache[id]
		if (v == null) {
			v = findViewById(id)
			if (v != null) {
				viewCache[id] = v
			}
		}
		return v
	}

	companion object
}
