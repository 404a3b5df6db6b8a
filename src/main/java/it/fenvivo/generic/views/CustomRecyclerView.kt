/*
 * A RecyclerView that shows an optional empty view while its adapter has zero items and hides it
 * (GONE) otherwise. setAdapter moves the data observer from the old adapter to the new one and
 * refreshes the empty view at once.
 */
package it.fenvivo.generic.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import unnamed.EmptyViewObserver

class CustomRecyclerView(context: Context, attrs: AttributeSet) : RecyclerView(context, attrs) {
	private var emptyView: View? = null
	// keeps the empty view in sync with the adapter's items
	private val emptyObserver = EmptyViewObserver(this)

	fun updateEmptyView() {
		// Without an adapter or empty view nothing changes.
		if (adapter != null && emptyView != null) {
			val emptyViewVisible = adapter?.itemCount == 0
			emptyView!!.visibility = if (emptyViewVisible) VISIBLE else GONE
		}
	}
	
	override fun setAdapter(adapter: Adapter<*>?) {
      // Unregistering first stops the old adapter from driving this view after the switch.
      getAdapter()?.unregisterAdapterDataObserver(emptyObserver)
      super.setAdapter(adapter)

      adapter?.registerAdapterDataObserver(emptyObserver)
      updateEmptyView()
  }

	/**
	 * Does not refresh visibility; that waits for the next updateEmptyView call, such as from
	 * setAdapter.
	 */
	fun setEmptyView(view: View) {
		emptyView = view
	}
}
