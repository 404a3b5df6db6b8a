/*
 * Adds a view cache to BaseTaskFragment and empties it whenever the view is destroyed.
 */
package unnamed

import android.view.View

abstract class BaseViewCacheFragment : BaseTaskFragment() {
    abstract fun bindFragment(f: BaseBottomSheet)

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    protected val viewCache = mutableMapOf<Int, View?>()
}
