package unnamed

import android.view.View
import androidx.fragment.app.Fragment
import biz.zetesis.busfinderdroid.R

/**
 * Base of the app's activities that show one fragment at a time in their container, under the
 * location handling of AppInteractionListener.
 */
abstract class BaseLocationActivity : AppInteractionListener() {

    private val viewCache = HashMap<Int, View?>()

    override fun getFragmentContainerId(): Int = getContainerId()

    open fun getContainerId(): Int = R.id.fragment_container

    open fun hasToolbar(): Boolean = true

    open fun isHomeEnabled(): Boolean = false

    open fun hasBackNavigation(): Boolean = false

    override fun showsHomeButton(): Boolean = isHomeEnabled() || hasBackNavigation()

    override fun shouldFinishOnHome(): Boolean = hasBackNavigation() || super.shouldFinishOnHome()

    fun showFragment(fragment: Fragment, addToBackStack: Boolean = true, tagBackStack: String? = null) {
        goToFragment(fragment, addToBackStack, tagBackStack)
    }

    fun getCachedViewById(id: Int): View? = viewCache.getOrPut(id) { findViewById(id) }
}
