/*
 * Keeps the host activity as a FragmentHostListener while attached, so screens can ask it for a
 * refresh, a logout or another screen.
 */
package unnamed

import android.content.Context

/**
 * Base of the screens whose host activity owns the location updates: the host hears the
 * fragment's flag and refreshes, logs out or closes on its request.
 */
abstract class BaseLocationFragment : BaseFragment() {

    interface FragmentHostListener {
        fun onScreenRequested(screenId: String)
        fun logout()
        fun notifyHostRefresh()
        fun isHostReady(): Boolean
        fun onDialogDismissed(tag: String) {}
    }

    private var hostListener: FragmentHostListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Null when the host does not implement the interface, so callers must handle a missing
        // listener.
        hostListener = context as? FragmentHostListener
    }

    override fun onDetach() {
        // Cleared on detach so the old activity is no longer referenced.
        hostListener = null
        super.onDetach()
    }

    fun getHostListener(): FragmentHostListener? = hostListener
}
