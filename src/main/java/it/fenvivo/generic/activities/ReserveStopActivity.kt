/*
 * Hosts ReserveStopFragment, implementing its interaction listener, in the R.id.fragment
 * container, supplying BaseLocationActivity with the container id and the layout's toolbar.
 */
package it.fenvivo.generic.activities

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar

import biz.zetesis.busfinderdroid.R

import unnamed.BaseLocationActivity
import unnamed.ReserveStopFragment
import unnamed.ViewIds

class ReserveStopActivity : BaseLocationActivity(), ReserveStopFragment.ReserveStopInteractionListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reserve_stop)
        showFragment(ReserveStopFragment.newInstance(),false)
    }

    override fun getContainerId(): Int {
        return R.id.fragment
    }

    /**
     * Null when the view is missing or is not a Toolbar.
     */
    override fun getToolbar(): Toolbar?  = findViewById<View>(ViewIds.toolbar) as? Toolbar

    override fun hasToolbar(): Boolean {
       return true

    }

    companion object
}
