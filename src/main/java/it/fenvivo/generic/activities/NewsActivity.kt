/*
 * Shows a news list fragment when created and, once an item is chosen, a WebViewFragment built
 * from that item, both through the base activity's showFragment. The base class is given the
 * container, toolbar and home-enabled flag it needs, and the toolbar's home button is handled the
 * same way as the back key.
 */
package it.fenvivo.generic.activities

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import biz.zetesis.busfinderdroid.R
import unnamed.BaseLocationActivity
import unnamed.HttpCacheHeader
import unnamed.NewsFragment
import unnamed.ViewIds
import unnamed.WebViewFragment

class NewsActivity : BaseLocationActivity(), NewsFragment.NewsListener, WebViewFragment.OnFragmentInteractionListener {
    /**
     * Passes the item's expires value and name to WebViewFragment; the !! throws a
     * NullPointerException when expires is null.
     */
    override fun onNewsSelected(item: HttpCacheHeader) {
        // take to the uri

        showFragment(WebViewFragment.newInstance(item.expires!!, item.name), true, "r4I9p4")

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news)

        showFragment(NewsFragment.newInstance(), false)

    }


    override fun getFragmentContainerId(): Int = R.id.fragment_container

    override fun getToolbar(): Toolbar = findViewById(ViewIds.toolbar)

    override fun isHomeEnabled(): Boolean = true

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            item.itemId == android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
    }

}
