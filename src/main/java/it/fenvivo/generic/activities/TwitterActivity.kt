/*
 * Shows one account's tweets in a list. A user timeline for ACCOUNT is built and handed to the
 * SDK's list adapter, which fills the ListView. The base class provides the toolbar and the back
 * arrow.
 */
package it.fenvivo.generic.activities

import android.os.Bundle
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import biz.zetesis.busfinderdroid.R
import com.twitter.sdk.android.tweetui.TweetTimelineListAdapter
import com.twitter.sdk.android.tweetui.UserTimeline
import unnamed.BaseLocationActivity
import unnamed.ViewIds

/**
 * The Twitter screen that the app's menu opens: the tweets of the app's account, through the
 * Twitter SDK's timeline (the SDK is set up at the start, initTwitter), under a title with back navigation.
 */
class TwitterActivity : BaseLocationActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_twitter)
        supportActionBar?.setTitle(R.string.twitter)
        val timeline = UserTimeline.Builder().screenName(ACCOUNT).build()
        findViewById<ListView>(R.id.tweets).adapter = TweetTimelineListAdapter.Builder(this).setTimeline(timeline).build()
    }

    override fun getToolbar(): Toolbar? = findViewById(ViewIds.toolbar)

    override fun hasBackNavigation(): Boolean = true

    companion object {
        /** The app's account. */
        private const val ACCOUNT = "transit_news"
    }
}
