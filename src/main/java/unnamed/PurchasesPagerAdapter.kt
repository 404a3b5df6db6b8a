/*
 * Two-page adapter in which position 0 shows active purchases and any other position shows expired
 * ones. Both list fragments are created once in init and returned again on every getItem call, and
 * page titles come from string resources through the stored context.
 */
package unnamed

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import unnamed.PurchasesFragment as PurchasesListFragment
import biz.zetesis.busfinderdroid.R

class PurchasesPagerAdapter(fragmentManager: FragmentManager, private val ctx: Context) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val activePurchases: PurchasesListFragment
    private val expiredPurchases: PurchasesListFragment
    private val count: Int

    init {
        // The page count is fixed at two, matching the two fragments built below.
        count = 2

        activePurchases = PurchasesListFragment.newInstance(true) as PurchasesListFragment
        expiredPurchases = PurchasesListFragment.newInstance(false) as PurchasesListFragment
    }

    override fun getItem(position: Int): Fragment {
        return if (position == 0) activePurchases else expiredPurchases
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return if (position == 0) ctx.getString(R.string.active_purchases) else ctx.getString(
            R.string.expired_purchases
        )
    }

    override fun getCount(): Int {
        return count
    }

}
