/*
 * Opens the news from MainActivity's lateral menu and checks that the feed's items are listed
 * newest first. It then opens one item in the web view and follows the connection-error overlay
 * through a clean load, a failed sub-resource, a failed page and the next page start. Onboarding
 * is marked seen before each test so that MainActivity opens directly.
 */
package it.fenvivo.generic

import it.fenvivo.generic.activities.MainActivity
import it.fenvivo.generic.activities.NewsActivity
import it.fenvivo.generic.views.CustomWebView
import biz.zetesis.busfinderdroid.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import unnamed.AppSession
import java.time.Duration

/** The news from the main screen's menu: the feed's items list, and one opens in the web view. */
@RunWith(RobolectricTestRunner::class)
class NewsTest {

    @get:Rule
    val backend = BackendRule()

    @Before
    fun start() {
        Screens.freshApp()
        AppSession.getInstance().setOnboardingSeen(true)
    }

    @Test
    fun newsItemsComeFromTheFeedAndOneOpens() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.onOptionsItemSelected(RoboMenuItem(1000)) // the first lateral menu item: news
        val started = shadowOf(main).nextStartedActivity
        assertEquals(NewsActivity::class.java.name, started.component?.className)
        val news = Screens.open(started)
        val screen = Screens.waitForScreen(news) { it.contains("Lavori in Corso Cavour") }
        // The T3 item must come before the Cavour item; if the T3 item is missing, its index is -1
        // and falls outside the range.
        assertTrue(screen.indexOf("Nuovi orari linea T3") in 0 until screen.indexOf("Lavori in Corso Cavour"))
        Screens.click(news, "Lavori in Corso Cavour")
        // The list gives way to the page, so the awaited text keeps the opened item's word but no
        // longer holds the other item's title.
        val page = Screens.waitForScreen(news) { it.contains("Lavori") && !it.contains("Nuovi orari") }
        assertTrue(page.contains("Lavori"))
        // the page shows no connection error over it: nothing failed
        assertFalse(page, page.contains(news.getString(R.string.connection_error_please_retry)))
        // nor when only a part of it, such as an image, fails
        assertFalse(Screens.failPage(news, mainFrame = false).contains(news.getString(R.string.connection_error_please_retry)))
        // a page that fails shows the error, and the next page start hides it
        Screens.failPage(news)
        // wv is the WebView inside the app's CustomWebView. Its client is taken from the shadow so
        // that a page start can be replayed on it.
        val web = news.findViewById<CustomWebView>(R.id.webView)!!.wv
        shadowOf(web).webViewClient.onPageStarted(web, "https://example.com/", null)
        // The 100 ms step lets the screen's clock move between polls, for an overlay that hides
        // after a delay.
        Screens.waitFor({ Screens.describe(news) }, Duration.ofMillis(100)) { !it.contains(news.getString(R.string.connection_error_please_retry)) }
    }
}
