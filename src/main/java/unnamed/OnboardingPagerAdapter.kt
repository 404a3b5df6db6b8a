/*
 * Supplies the five onboarding pages of a ViewPager2. Each page is an OnboardingItemFragment built
 * from a title string and a drawable chosen by its position, and FragmentStateAdapter requests
 * these pages through createFragment.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import biz.zetesis.busfinderdroid.R

class OnboardingPagerAdapter(fm: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fm, lifecycle) {
    companion object {
        const val NUM_PAGES = 5
    }

    override fun createFragment(position: Int): Fragment {
        // Positions 0 to 3 map to pages one to four, and any other position, including 4, gets the
        // fifth page. NUM_PAGES and this when must therefore change together.
        return when (position) {
            0 -> OnboardingItemFragment.newInstance(R.string.onboarding_title_1, R.drawable.onboarding_one)
            1 -> OnboardingItemFragment.newInstance(R.string.onboarding_title_2, R.drawable.onboarding_two)
            2 -> OnboardingItemFragment.newInstance(R.string.onboarding_title_3, R.drawable.onboarding_three)
            3 -> OnboardingItemFragment.newInstance(R.string.onboarding_title_4, R.drawable.onboarding_four)
            else -> OnboardingItemFragment.newInstance(R.string.onboarding_title_5, R.drawable.onboarding_five)
        }
    }

    override fun getItemCount(): Int {
        return NUM_PAGES
    }
}
