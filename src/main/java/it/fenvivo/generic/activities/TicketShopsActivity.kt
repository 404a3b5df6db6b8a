/*
 * Shows a list of ticket shops in one fragment container and opens a details screen for a shop
 * picked through either selection callback. Both callbacks build the same details fragment with
 * the TicketShopsFragment back-stack name. Views such as the toolbar are found through a lazy
 * per-id cache.
 */
package it.fenvivo.generic.activities

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar

import biz.zetesis.busfinderdroid.R

import unnamed.BaseLocationActivity
import unnamed.NearShopsFragment
import unnamed.StopDetails
import unnamed.TicketShopDetailsFragment
import unnamed.TicketShopsFragment
import unnamed.ViewIds

class TicketShopsActivity : BaseLocationActivity(), TicketShopsFragment.OnTicketShopFragmentInteractionListener, NearShopsFragment.ShopSelectionListener, TicketShopDetailsFragment.TicketShopListener {
    private var viewCache = mutableMapOf<Int, View>()

    override fun getFragmentContainerId(): Int = R.id.fragment_container

    override fun getToolbar(): Toolbar? = findCachedViewById(ViewIds.toolbar) as? Toolbar

    override fun hasBackNavigation(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ticket_shops)
        // The list fragment is the first screen and is pushed on every onCreate call.
        showFragment(TicketShopsFragment.newInstance(), false)
    }

    /**
     * Handled the same way as onShopSelected, so a selection from either listener opens the same
     * details screen.
     */
    override fun onShopSelected2(shop: StopDetails) {
        showFragment(TicketShopDetailsFragment.newInstance(shop), true, "TicketShopsFragment")
    }

    override fun onShopSelected(shop: StopDetails) {
        showFragment(TicketShopDetailsFragment.newInstance(shop), true, "TicketShopsFragment")
    }

    fun findCachedViewById(resId: Int): View? {
        // Hits return the stored view; a miss calls findViewById and caches the view only when it
        // is non-null.
        var view: View? = viewCache[resId]
        if (view == null) {
            view = findViewById(resId)
            if (view != null) {
                viewCache[resId] = view
            }
        }
        return view
    }

    companion object {
        val TAG = "TicketShopsActivity"
    }
}
