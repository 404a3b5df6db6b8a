package it.fenvivo.generic.activities

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import biz.zetesis.busfinderdroid.R
import unnamed.BaseLocationActivity
import unnamed.ViewIds

/**
 * The Twitter screen that the app's menu opens: a titled page with back navigation.
 */
class TwitterActivity : BaseLocationActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_twitter)
        supportActionBar?.setTitle(R.string.twitter)
    }

    override fun getToolbar(): Toolbar? = findViewById(ViewIds.toolbar)

    override fun hasBackNavigation(): Boolean = true
}
