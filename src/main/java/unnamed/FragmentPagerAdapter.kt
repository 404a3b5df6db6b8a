/*
 * Feeds a two-page ViewPager2: position 0 is the near-stops page and every other position is the
 * favourite-stops page. Fixed item ids let FragmentStateAdapter match saved fragments to their
 * pages. The adapter also keeps a reference to each fragment it creates, and only the near-stops
 * one can be read from outside.
 */
package unnamed

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import unnamed.FavouriteStopsFragment as FavoritesFragment
import unnamed.NearStopsFragment as NearPlacesFragment

class FragmentPagerAdapter(fragmentManager: FragmentManager, private val ctx: Context, lifecycle: Lifecycle) : FragmentStateAdapter(fragmentManager, lifecycle) {

    /**
     * Stays null until createFragment builds page 0, and it can be read but not written from
     * outside.
     */
    var nearPlacesFragment: NearPlacesFragment? = null
        private set
    private var favoritesFragment: FavoritesFragment? = null

    /**
     * Only the two fixed ids count as valid, so any other id is treated as a page that no longer
     * exists.
     */
    override fun containsItem(itemId: Long): Boolean {
        return itemId == ID_NEAR_PLACES || itemId == ID_FAVORITES
    }

    override fun createFragment(position: Int): Fragment {
        val fragment: SwipeRecyclerFragment

        when (position) {
            0 -> {
                fragment = NearPlacesFragment.Companion.newInstance() as NearPlacesFragment

                nearPlacesFragment = fragment
            }

            else -> {
                fragment = FavoritesFragment.Companion.createInstance() as FavoritesFragment

                favoritesFragment = fragment
            }
        }

        return fragment
    }

    override fun getItemCount(): Int {
        return 2
    }

    override fun getItemId(position: Int): Long {
        return when (position) {
            0 -> ID_NEAR_PLACES
            else -> ID_FAVORITES
        }
    }

    companion object {
        const val ID_NEAR_PLACES = 1L
        const val ID_FAVORITES = 2L
    }
}
