package it.fenvivo.generic

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.activities.MainActivity
import it.fenvivo.generic.model.infomobile.Stop
import it.fenvivo.generic.services.FavouritesIntentService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.AppSession
import java.time.Duration

/** The stops section of the main screen against the stand-in back end. */
@RunWith(RobolectricTestRunner::class)
class StopsTest {

    @get:Rule
    val backend = BackendRule()

    @Before
    fun start() {
        // freshApp must come first, because it clears the session singleton that the next line
        // writes to.
        val app = Screens.freshApp()
        AppSession.getInstance().setOnboardingSeen(true)
        // Both fine and coarse location are granted, so no permission request interrupts the
        // screens.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // between Stazione Centrale and Piazza Aldo Moro, nearer the station
        Screens.standAt(41.1178, 16.8699)
    }

    @Test
    fun nearStopsListNearestFirst() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val screen = Screens.waitForScreen(main) { it.contains("Piazza Aldo Moro") }
        // The station must be found (index 0 or more) and must come before the other stop; a
        // missing station gives -1, which is not in the range.
        assertTrue(screen.indexOf("Stazione Centrale") in 0 until screen.indexOf("Piazza Aldo Moro"))
    }

    /**
     * Matches any two digits, a colon and two digits anywhere, such as "08:15".
     */
    private val time = Regex("\\d\\d:\\d\\d")

    /** From the main screen to the departures of line 1 at the nearest stop; gives what they show. */
    private fun departures(main: MainActivity): String {
        // Each wait makes sure the text is on screen before the click that needs it, since click
        // fails when no visible view shows it.
        Screens.waitForScreen(main) { it.contains("Stazione Centrale") }
        Screens.click(main, "Times")
        Screens.waitForScreen(main) { it.contains("Stazione - Porto") }
        Screens.click(main, "Stazione - Porto")
        // The wait ends at the first time of day on screen, so at least one departure is listed.
        return Screens.waitForScreen(main) { time.containsMatchIn(it) }
    }

    /** Taps the first departure: it offers its trip's details (positive) or a reservation (negative). */
    private fun departureChoice(main: MainActivity, button: Int) {
        // find takes the first time in describe's depth-first order, which is the first departure
        // listed.
        Screens.click(main, time.find(departures(main))!!.value)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
    }

    @Test
    fun aStopShowsItsNextDepartures() {
        val screen = departures(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        // a departure of the line, towards its terminus
        assertTrue(screen.contains("Porto") && time.containsMatchIn(screen))
    }

    @Test
    fun aDepartureIsReservedAtTheStop() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        departureChoice(main, DialogInterface.BUTTON_NEGATIVE)
        // The wait reads no screen text; it just turns the looper until the StubBackend has a
        // report.
        Screens.waitForScreen(main) { backend.backend.reports().isNotEmpty() }
        assertTrue(backend.backend.reports().single().toString().contains("Porto"))
    }

    @Test
    fun aDeparturesTripShowsItsStops() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        departureChoice(main, DialogInterface.BUTTON_POSITIVE)
        // the trip's stops in the line's order, each with its time (the first rows fit the screen)
        val screen = Screens.waitForScreen(main) { it.contains("Teatro") }
        // Each index is of the stop's name followed by another text line, e.g. "text: Teatro\n
        // text: 09:12"; a name found without a line after it gives -1.
        val order = listOf("Stazione Centrale", "Piazza Aldo Moro", "Corso Cavour", "Teatro").map { screen.indexOf("text: $it\n  text: ") }
        // A sorted list means the stops appear in this order; a -1 after any index of 0 or more
        // breaks the sorting, so every stop must be found.
        assertTrue(order.toString(), order[0] >= 0 && order == order.sorted())
    }

    @Test
    fun aWrongTimeIsReportedForTheTrip() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        departureChoice(main, DialogInterface.BUTTON_POSITIVE)
        Screens.waitForScreen(main) { it.contains("Teatro") }
        // The menu item is clicked through the activity's shadow, with no visible menu needed.
        shadowOf(main).clickMenuItem(R.id.mm_signal_wrong_time)
        Screens.waitForScreen(main) { it.contains("button: Report a problem") }
        ShadowDialog.getLatestDialog().dismiss()
        // an empty description is refused on the form, and nothing is sent
        Screens.click(main, "Report a problem")
        val description = main.findViewById<EditText>(R.id.problem_description)!!
        // The field must show an error, and the StubBackend must have no report.
        assertTrue(description.error != null && backend.backend.reports().isEmpty())
        description.setText("The bus passed five minutes early")
        Screens.click(main, "Report a problem")
        Screens.waitForScreen(main) { backend.backend.reports().isNotEmpty() }
        val report = backend.backend.reports().single().toString()
        // The report must carry the typed text and the line's route_id.
        assertTrue(report, report.contains("five minutes early") && report.contains("route_id=L1"))
        // back on the trip, under its own title
        assertTrue(Screens.waitForScreen(main) { it.contains("title: Trip details") }.contains("title: Trip details"))
    }

    /** Opens the booking screen from the main screen's menu: it looks for the stops within 20 m once it has the position. */
    private fun bookingScreen(): Activity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The booking screen opens from the menu and is reached through the intent that the main
        // screen starts.
        shadowOf(main).clickMenuItem(R.id.mm_reserve_stop)
        return Screens.open(Screens.nextStarted(main))
    }

    @Test
    fun aStopIsBookedWhereTheUserStands() {
        val reserve = bookingScreen()
        // The wait lasts until the screen lists the stop, that is, after the screen has a position
        // and has found the stop.
        Screens.waitForScreen(reserve) { it.contains("Stazione Centrale") }
        Screens.click(reserve, "Stazione Centrale")
        // which bus: the next departure of each line (1 and 2 stop here), below the list's title; the first is chosen
        fun list(v: View): RecyclerView? = v as? RecyclerView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { list(g.getChildAt(it)) } }
        // the dialog that lists them (not another one that the screens may show)
        val buses = Screens.waitFor({ ShadowDialog.getShownDialogs().filter { it.isShowing }.firstNotNullOfOrNull { list(it.window!!.decorView) } }) { it != null }!!
        // Rows run from the last down to 1, because row 0 holds the list's title; with itemCount 3
        // the rows read are 2 and 1.
        val lines = (buses.adapter!!.itemCount - 1 downTo 1).map { row ->
            buses.scrollToPosition(row)
            // Each row is scrolled to and waited on, because a RecyclerView binds only the rows it
            // has laid out.
            Screens.waitForScreen(reserve) { buses.findViewHolderForAdapterPosition(row) != null }
            buses.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<TextView>(R.id.time_item_line_name)!!.text.toString()
        }
        assertEquals(listOf("1", "2"), lines.sorted())
        // Row 1 is the first bus below the title.
        buses.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        Screens.waitForScreen(reserve) { backend.backend.reports().isNotEmpty() }
        // The single report must name stop_id=101.
        assertTrue(backend.backend.reports().single().toString().contains("stop_id=101"))
    }

    @Test
    fun noStopIsBookedAwayFromTheStops() {
        // This point replaces the one set in start, and no stop lies within 20 m of it.
        Screens.standAt(41.1200, 16.8600)
        val reserve = bookingScreen()
        // The safe call makes a missing toast read as false, so the wait goes on.
        Screens.waitForScreen(reserve) { ShadowToast.getTextOfLatestToast()?.startsWith("No stops") == true }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No stops near you"))
    }

    @Test
    fun aStopFoundByNameOpensAsANearStop() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(main).clickMenuItem(R.id.mm_search_stop)
        val toSearch = Screens.nextStarted(main)
        val search = Screens.open(toSearch) as AppCompatActivity
        (search.supportActionBar!!.customView as EditText).setText("ospe")
        // the search starts a second after the last key
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The search runs after the idleFor above has moved the clock 1 s past the last key.
        Screens.waitForScreen(search) { it.contains("Ospedale") }
        Screens.click(search, "Ospedale")
        // The search screen's result code and intent are passed back to the main screen, as the
        // system would do when the search finishes.
        shadowOf(main).receiveResult(toSearch, shadowOf(search).resultCode, shadowOf(search).resultIntent)
        // the stop's screen, with the next departure of its line, 2 to Castello
        val screen = Screens.waitForScreen(main) { main.findViewById<TextView>(R.id.text_stop_name)?.text == "Ospedale" && time.containsMatchIn(it) }
        assertTrue(screen, screen.contains("text: 2\n  text: Castello") && time.containsMatchIn(screen))
    }

    @Test
    fun aStarredStopIsAFavouriteUntilUnstarred() {
        // Starring needs a signed-in session, so the sign-in comes before the main screen is
        // built.
        Screens.signIn("fav@example.com", "secret12")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        fun star(favourites: Int) {
            // Each call toggles the star on the stop shown; the first call adds it and the second
            // removes it.
            shadowOf(main).clickMenuItem(R.id.mm_like_stop)
            // the system runs the service that the star started
            val work = shadowOf(main.application).nextStartedService!!
            // The service runs with startCommand(flags 0, startId 1), as the system would start
            // it.
            Robolectric.buildService(FavouritesIntentService::class.java, work).create().startCommand(0, 1)
            // its worker thread stores the change once the back end has it: the list is opened after that
            val stops = MyApplication.getBoxStore()!!.boxFor(Stop::class.java)
            // The wait passes only when the stored Stop rows match exactly: star(1) needs [true],
            // one saved favourite, and star(0) needs an empty box.
            Screens.waitFor({ stops.all.map { it.favouriteStateSaved } }) { it == List(favourites) { true } }
        }
        fun favourites(shown: String): String {
            // showSection switches the main screen to favourites, and idle runs the switch before
            // the wait.
            main.showSection(R.id.section_favourites)
            shadowOf(Looper.getMainLooper()).idle()
            return Screens.waitForScreen(main) { it.contains(shown) }
        }
        Screens.waitForScreen(main) { it.contains("Stazione Centrale") }
        Screens.click(main, "Times")
        Screens.waitForScreen(main) { it.contains("Stazione - Porto") }
        star(1)
        assertTrue(favourites("Stazione Centrale").contains("Stazione Centrale"))
        // Clicking the listed favourite brings the stop's departures back, so the star can be
        // toggled off.
        Screens.click(main, "Stazione Centrale")
        Screens.waitForScreen(main) { it.contains("Stazione - Porto") }
        star(0)
        // the list is empty, and says so
        val empty = favourites("No favourite stops")
        // The empty message must show, and the stop must be gone.
        assertTrue(empty, empty.contains("No favourite stops") && !empty.contains("Stazione Centrale"))
    }
}
