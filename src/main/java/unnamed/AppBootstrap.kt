package unnamed

import android.app.Application
import android.content.Context
import android.content.Intent
import biz.zetesis.busfinderdroid.R
import com.twitter.sdk.android.core.TwitterAuthConfig
import it.fenvivo.generic.activities.NewsActivity
import it.fenvivo.generic.activities.TwitterActivity
import it.fenvivo.generic.activities.WebViewActivity
import java.util.Random

/**
 * Decoded once, when this file's top-level values are first touched; the consumer secret below
 * works the same way.
 */
val twitterConsumerKey = StringDecoder.decode(
        "SFBJbG1xNm1UeWlVMXN4Mm5oYU8wcmxSWg==")

val twitterConsumerSecret = StringDecoder.decode(
        "OW94MXZZdEdseUo3MmpsN2NBRXF3eEtodWRybjQ1d1BRTVM4amZNMUZscnlBRms1amM=")

/**
 * Initialize the application.
 */
fun initialize(application: Application) {
    // Twitter is set up before the installation id is checked, and initialization ends only when
    // both steps have run.
    initTwitter(application)
    ensureInstallationId()
}

/**
 * Generate a random installation id, if not already done.
 */
fun ensureInstallationId() {
    val installationId = AppSession.getInstance().anonymousId
    // An empty id means none has been stored yet, so an existing id is kept across launches.
    if (installationId.isEmpty()) {
        generateInstallationId()
    }
}

/**
 * Inintialize the twitter feature.
 */
fun initTwitter(application: Application) {
    val config = TwitterSetup.Builder(application)
            .authConfig(TwitterAuthConfig(twitterConsumerKey, twitterConsumerSecret))
            .build()

    TwitterInitializer.initialize(config)
}

/**
 * Generate and store a random installation id.
 */
fun generateInstallationId() {
    // Capacity matches the 44 random characters added below.
    val sb = StringBuilder(44)
    val random = Random()

    for (i in 0..43) {
        // The alphabet has 62 symbols (10 digits and 26 letters in each case), so nextInt(62) can
        // pick any of them.
        sb.append("0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM"[random.nextInt(26 + 26 + 10)])
    }

    // The stored id is the 6-character prefix plus 44 random characters, 50 in all.
    AppSession.getInstance().saveAnonymousId("GsDId-" + sb.toString())
}

/**
 * Whether the conditional eShop button or url appearce or not
 */
val isFeatureEnabled get() = true

/**
 * The conditional eShop button text
 */
val eShopButtonText: String? = null

/**
 * The url to be opened when eShop button is selected.
 */
val eShopUrl: String? = null

/**
 * The action to execute when i need to contact us
 */
var contactAction: (Context) -> Unit = ContactUsAction

/**
 * Open the disruption report functionality.
 */
fun openDisruptionReport(ctx: Context?) {
    // A null context opens nothing.
    ctx?.let {
        WebViewActivity.start(it, "https://reports.transit.example/", it.getString(R.string.report_disruption))
    }
}

/**
 * Open the news functionality.
 */
fun openNews(ctx: Context?) {
    ctx?.let {
        val intent = Intent(it, NewsActivity::class.java)
        it.startActivity(intent)
    }
}

/**
 * Open the twitter functionality.
 */
fun openTwitter(ctx: Context?) {
    ctx?.let {
        val intent = Intent(it, TwitterActivity::class.java)
        it.startActivity(intent)
    }
}
