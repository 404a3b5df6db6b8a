/*
 * Hosts a WebViewFragment that shows the page at the URL passed in the launching intent, with an
 * optional title. The companion start() builds that intent from the "key_url" and "key_title"
 * extras, and onCreate reads the same keys to create the fragment and show it. The back key first
 * asks the fragment to step back in its web history and closes the activity only when there is
 * nothing to go back to. The toolbar home button closes the activity at once.
 */
package it.fenvivo.generic.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.Toolbar

import biz.zetesis.busfinderdroid.R

import unnamed.BaseLocationActivity
import unnamed.ViewIds
import unnamed.WebViewFragment

class WebViewActivity : BaseLocationActivity(), WebViewFragment.OnFragmentInteractionListener {
    override fun hasToolbar(): Boolean = true

    override fun getActionBarIconRes(): Int? = R.drawable.ic_close_white_24px

    override fun getFragmentContainerId(): Int = R.id.fragment_container

    /**
     * The safe cast returns null, rather than throwing, when the view with this id is not a
     * Toolbar.
     */
    override fun getToolbar(): Toolbar? {
            return findViewById<View>(ViewIds.toolbar) as? Toolbar
        }

    override fun hasBackNavigation(): Boolean = true

    /**
     * Set only in onCreate; it stays null when the url extra is present but null, and back presses
     * then go straight to the default behaviour.
     */
    private var webViewFragment: WebViewFragment? = null

    override fun onBackPressed() {
        // A true result means the fragment went back a page, so the press is consumed and the
        // activity stays open.
        if (webViewFragment != null && webViewFragment!!.goBackInWebView()) {
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_web_view)

        // A missing "key_url" extra throws, while a present but null value takes the early return
        // below, leaving the screen without a fragment.
        if (intent == null || !intent.hasExtra("key_url")) {
            throw RuntimeException("Missing parameters!!")
        } else {
            val url = intent.getStringExtra("key_url") ?: return
            val titleStr = intent.getStringExtra("key_title")

            webViewFragment = WebViewFragment.newInstance(
                    url,
                    titleStr
            ) as WebViewFragment
            showFragment(webViewFragment!!, false)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Home shows the close icon set in getActionBarIconRes and finishes directly, skipping
            // the web history that the back key walks through.
            android.R.id.home -> {
                finish()
                return true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        fun start(ctx: Context, url: String, title: String? = null) {
            val intent = Intent(ctx, WebViewActivity::class.java)
            intent.putExtra("key_url", url)
            // Null and empty titles are not stored, so onCreate then reads a null title.
            if (title != null && title.length != 0) {
                intent.putExtra("key_title", title)
            }
            ctx.startActivity(intent)
        }
    }
}
