package it.fenvivo.generic

import it.fenvivo.generic.activities.MainActivity
import it.fenvivo.generic.activities.NewsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import stubbackend.StubBackend
import unnamed.AppSession

/** The news from the main screen's menu: the feed's items list, and one opens in the web view. */
@RunWith(RobolectricTestRunner::class)
class NewsTest {

    private val backend = StubBackend()

    @Before
    fun start() {
        System.setProperty("backend.url", "http://127.0.0.1:${backend.start(0)}")
        Screens.freshApp()
        AppSession.getInstance().setOnboardingSeen(true)
    }

    @After
    fun stop() {
        backend.stop()
        System.clearProperty("backend.url")
    }

    @Test
    fun newsItemsComeFromTheFeedAndOneOpens() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.onOptionsItemSelected(RoboMenuItem(1000)) // the first lateral menu item: news
        val started = shadowOf(main).nextStartedActivity
        assertEquals(NewsActivity::class.java.name, started.component?.className)
        val news = Screens.open(started)
        val screen = Screens.waitForScreen(news) { it.contains("Lavori in Corso Cavour") }
        assertTrue(screen.indexOf("Nuovi orari linea T3") in 0 until screen.indexOf("Lavori in Corso Cavour"))
        Screens.click(news, "Lavori in Corso Cavour")
        assertTrue(Screens.waitForScreen(news) { it.contains("Lavori") && !it.contains("Nuovi orari") }.contains("Lavori"))
    }
}
