/*
 * Tests the planner section of MainActivity against BackendRule's server. The tests plan a trip
 * that needs a change of line, pick a place on the map, report crowding on a planned or saved
 * itinerary, and pass a planner option on to the request. Each place is chosen through the
 * activity the planner starts: the helper opens it, types, clicks a suggestion and hands its
 * result back with receiveResult. Robolectric does not pass results on by itself, so the test must
 * do it in the same order a device would. The plan helper sets the date and time dialogs one
 * minute ahead and waits for results. crowdReport, myItineraries and innerList build on it, and
 * they assume a planner section that is already showing.
 */
package it.fenvivo.generic

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.location.Address
import android.location.Geocoder
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.activities.MainActivity
import it.fenvivo.generic.activities.PlacesAutocompleteActivity
import it.fenvivo.generic.activities.SelectOnMapActivity
import it.fenvivo.generic.activities.SignalCrowdActivity
import java.io.IOException
import java.time.Duration
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.xms.g.maps.model.LatLng
import unnamed.AppSession
import unnamed.CameraUpdates
import unnamed.MapController

/** The planner against the stand-in back end: a planned trip with a change of line, a place picked on the map, its options, my itineraries. */
@RunWith(RobolectricTestRunner::class)
class PlannerTest {

    @get:Rule
    val backend = BackendRule()

    @Before
    fun start() {
        // Every test starts from a fresh app with onboarding marked seen, so MainActivity opens on
        // its sections straight away.
        Screens.freshApp()
        AppSession.getInstance().setOnboardingSeen(true)
    }

    @Test
    fun aTripNeedingAChangeIsPlannedAndOpensInItsSummary() {
        val main = planner()
        // Ospedale Di Venere is served by lines 2 and T3, the airport only by S4: a change is needed
        plan(main, "Ospedale", "Ospedale Di Venere", "Aeroporto", "Aeroporto Karol Wojtyla")
        val results = innerList(main, R.id.resultsList)
        // innerList is needed because the results view wraps its RecyclerView, and only the inner
        // list has the adapter.
        assertTrue(results.adapter!!.itemCount > 0)
        item(results, 0).performClick()
        val summary = Screens.waitForScreen(main) { it.contains("button: Start") }
        assertTrue(summary, summary.contains("button: Start"))
        // two lines: 2 or T3 to Castello, then S4 to the airport
        assertTrue(summary, summary.contains("text: S4") && (summary.contains("text: T3") || summary.contains("text: 2")))
    }

    @Test
    @Config(shadows = [NoGeocoderService::class])
    fun aPointPickedOnTheMapGivesItsPlace() {
        val main = planner()
        main.findViewById<View>(R.id.departureField)!!.performClick()
        val toPlaces = Screens.nextStarted(main)
        val places = Screens.open(toPlaces)
        Screens.click(places, places.getString(R.string.select_on_map))
        val toMap = Screens.nextStarted(places)
        val map = Screens.open(toMap) as SelectOnMapActivity
        // the user moves the map next to the basilica once it shows
        val mapController = SelectOnMapActivity::class.java.getDeclaredField("mapController").apply { isAccessible = true }
        val controller = Screens.waitFor({ mapController.get(map) as MapController? }) { it != null }!!
        controller.moveCamera(CameraUpdates.newLatLngZoom(LatLng(41.1303, 16.8701), 16f))
        // ticking advances the clock between polls, so a lookup that starts only after the camera
        // rests still happens.
        val screen = ticking(map) { it.contains("Largo Abate Elia") } // the map looks the place up once it rests

        assertTrue(screen, screen.contains("Largo Abate Elia"))
        // Selecting finishes the map screen. Its result is then handed to the places screen, and
        // the places screen's result to MainActivity, in the order the activities started.
        map.findViewById<View>(R.id.tv_select)!!.performClick()
        assertTrue(map.isFinishing)
        shadowOf(places).receiveResult(toMap, shadowOf(map).resultCode, shadowOf(map).resultIntent)
        assertTrue(places.isFinishing)
        shadowOf(main).receiveResult(toPlaces, shadowOf(places).resultCode, shadowOf(places).resultIntent)
        assertTrue(Screens.waitForScreen(main) { it.contains("Largo Abate Elia") }.contains("Largo Abate Elia"))
    }

    @Test
    fun aCrowdReportOnAPlannedItineraryReachesTheBackEnd() {
        // Saved itineraries belong to a user, so the report needs a signed-in account.
        signIn()
        val main = planner()
        val (signal) = crowdReport(main)
        Screens.click(signal, "Send report")
        val done = Screens.waitForScreen(signal) { it.contains(signal.getString(R.string.trip_reported_will_receive_notification)) }
        assertTrue(done, done.contains(signal.getString(R.string.trip_reported_will_receive_notification)))
        // Exactly one saved itinerary shows that the report both reached the backend and saved the
        // trip.
        assertEquals(1, backend.backend.savedItineraries())
    }

    @Test
    fun theCrowdingSectionPlansTheTripToReport() {
        signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // from my itineraries' crowding report button
        assertTrue(main.showSection(R.id.section_itineraries))
        Screens.waitForScreen(main) { it.contains("button: Crowding report") }
        main.findViewById<View>(R.id.btn_signal_crowd)!!.performClick()
        Screens.waitForScreen(main) { it.contains("button: Plan trip") }
        plan(main, "Ospedale", "Ospedale Di Venere", "Aeroporto", "Aeroporto Karol Wojtyla")
        item(innerList(main, R.id.resultsList), 0).performClick()
        // its summary asks for the report, which opens on the itinerary
        Screens.waitForScreen(main) { it.contains("button: Crowding report") }
        Screens.click(main, "Crowding report")
        // the summary's map may ask for the position before the report opens
        val asked = Screens.nextStarted(main)
        // An intent with no component is the position request; when one comes first, the report is
        // the intent started after it.
        val signal = Screens.open(if (asked.component == null) Screens.nextStarted(main) else asked) as SignalCrowdActivity
        assertTrue(Screens.waitForScreen(signal) { it.contains("button: Send report") }.contains("text: S4"))
    }

    @Test
    @Config(shadows = [NoGeocoderService::class])
    fun mySavedItineraryOpensItsCrowdingTripAndIsUpdated() {
        signIn()
        val main = planner()
        // the report on the planner's second row saves that row's trip
        val (signal, reported) = crowdReport(main, 1)
        Screens.click(signal, "Send report")
        // Waits on the backend rather than on the screen, so the list below is read only once the
        // save has been stored.
        Screens.waitForScreen(signal) { backend.backend.savedItineraries() > 0 }
        val listed = myItineraries(main)
        // its day's title, the itinerary (from the street where its walk starts) and the space below the list
        assertEquals(3, innerList(main, R.id.vItinerariesRecyclerView).adapter!!.itemCount)
        assertTrue(listed, listed.contains("text: S4") && listed.contains("from Via Ospedale di Venere") && listed.contains("text: $reported"))
        // Position 1 is the itinerary itself, because position 0 is its day's title.
        item(innerList(main, R.id.vItinerariesRecyclerView), 1).performClick()
        // its crowding trip plans it again between the places where it starts and ends
        Screens.waitForScreen(main) { main.findViewById<View>(R.id.resultsList) != null && innerList(main, R.id.resultsList).adapter?.itemCount ?: 0 > 0 }
        val chosen = item(innerList(main, R.id.resultsList), 2) // its third row
        // The times are read before the click, so they can be looked for later in the updated
        // list.
        val times = times(chosen)
        chosen.performClick()
        Screens.waitForScreen(main) { it.contains("button: Crowding report") }
        Screens.click(main, "Crowding report")
        val asked = Screens.nextStarted(main)
        val update = Screens.open(if (asked.component == null) Screens.nextStarted(main) else asked) as SignalCrowdActivity
        Screens.waitForScreen(update) { it.contains("button: Send report") }
        Screens.click(update, "Send report")
        Screens.waitForScreen(update) { it.contains(update.getString(R.string.trip_reported_will_receive_notification)) }
        // the saved itinerary is now the chosen one
        assertEquals(1, backend.backend.savedItineraries())
        val updated = myItineraries(main)
        // The chosen row's times must appear now and must have been absent from the first listing,
        // which proves the saved trip changed.
        assertTrue(updated, updated.contains("text: $times") && !listed.contains("text: $times"))
    }

    @Test
    fun aPlannerOptionReachesThePlannersRequest() {
        val main = planner()
        Screens.click(main, "Options")
        Screens.waitForScreen(main) { it.contains("button: Fewer changes") }
        Screens.click(main, "Fewer changes")
        // Back closes the options and returns to the planner form, with the option kept for the
        // search.
        main.onBackPressed()
        Screens.waitForScreen(main) { it.contains("button: Plan trip") }
        plan(main, "Ospedale", "Ospedale Di Venere", "Aeroporto", "Aeroporto Karol Wojtyla")
        // Choosing Fewer changes must show up in the last plan request as optimize=TRANSFERS.
        assertEquals("TRANSFERS", backend.backend.lastPlanQuery()["optimize"])
    }

    /** My itineraries, once their list has loaded. */
    private fun myItineraries(main: MainActivity): String {
        assertTrue(main.showSection(R.id.section_itineraries))
        // The elvis default of 0 covers a list that exists but has no adapter yet, so polling goes
        // on until rows have loaded.
        return Screens.waitForScreen(main) { main.findViewById<View>(R.id.vItinerariesRecyclerView) != null && innerList(main, R.id.vItinerariesRecyclerView).adapter?.itemCount ?: 0 > 0 }
    }

    /** Registers and signs in: the back end keeps itineraries per user. */
    private fun signIn() {
        Screens.signIn("elio@example.com", "secret-pass-5")
    }

    /** Plans a trip, opens the result row's summary and asks for its crowd report from the summary's menu: the report's screen and the row's times. */
    private fun crowdReport(main: MainActivity, row: Int = 0): Pair<Activity, String> {
        plan(main, "Ospedale", "Ospedale Di Venere", "Aeroporto", "Aeroporto Karol Wojtyla")
        val chosen = item(innerList(main, R.id.resultsList), row)
        // Reads the row's times before the click, while the row is still on screen.
        val times = times(chosen)
        chosen.performClick()
        Screens.waitForScreen(main) { it.contains("button: Start") }
        // Runs the menu action by its id directly, with no need for the toolbar's overflow to be
        // open.
        main.findViewById<Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(R.id.mm_signal_crowd, 0)
        val signal = Screens.open(Screens.nextStarted(main)) as SignalCrowdActivity
        Screens.waitForScreen(signal) { it.contains("button: Send report") }
        return signal to times
    }

    /** An itinerary row's departure and arrival times. */
    private fun times(row: View) = row.findViewById<TextView>(R.id.tv_departure_destination_time)!!.text.toString()

    /** The main screen on its planner section. */
    private fun planner(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(main.showSection(R.id.section_planner))
        Screens.waitForScreen(main) { it.contains("button: Plan trip") }
        return main
    }

    /** Chooses both places through the places screen the planner opens, the time (the next minute) and searches. */
    private fun plan(main: MainActivity, from: String, fromName: String, to: String, toName: String) {
        place(main, R.id.departureField, from, fromName)
        place(main, R.id.destinationField, to, toName)
        main.findViewById<View>(R.id.timeLabel)!!.performClick()
        // the dialogs start at the minute the planner opened, which the planner refuses once it is past: the next one
        val at = Calendar.getInstance().apply { add(Calendar.MINUTE, 1) }
        var last: Dialog? = null
        for (i in 0..1) { // the date, then the time
            // The latest dialog must be a new one that is showing. Right after the date dialog's
            // click, that dialog can still be the latest until the time dialog appears.
            Screens.waitForScreen(main) { ShadowDialog.getLatestDialog().let { d -> d != null && d !== last && d.isShowing } }
            last = ShadowDialog.getLatestDialog()
            (last as? DatePickerDialog)?.updateDate(at[Calendar.YEAR], at[Calendar.MONTH], at[Calendar.DAY_OF_MONTH])
            (last as? TimePickerDialog)?.updateTime(at[Calendar.HOUR_OF_DAY], at[Calendar.MINUTE])
            (last as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()
        }
        // the dialogs hand their choice on through the main looper
        Screens.waitForScreen(main) { main.findViewById<View>(R.id.searchButton)!!.isEnabled }
        main.findViewById<View>(R.id.searchButton)!!.performClick()
        // Searching is done only once the results list has at least one row; a missing adapter
        // counts as none.
        Screens.waitForScreen(main) { innerList(main, R.id.resultsList).adapter?.itemCount ?: 0 > 0 }
    }

    private fun place(main: MainActivity, field: Int, query: String, name: String) {
        main.findViewById<View>(field)!!.performClick()
        val request = Screens.nextStarted(main)
        val places = Screens.open(request) as PlacesAutocompleteActivity
        // Typing alone starts nothing; the lookup runs after a pause, which is why ticking
        // follows.
        places.etPlaceInput.setText(query)
        ticking(places) { it.contains(name) } // the places are looked up once typing pauses
        Screens.click(places, name)
        // The screen must finish before its result code and intent are read and handed to
        // MainActivity.
        Screens.waitForScreen(places) { places.isFinishing }
        shadowOf(main).receiveResult(request, shadowOf(places).resultCode, shadowOf(places).resultIntent)
        Screens.waitForScreen(main) { it.contains(name) }
    }

    private fun item(list: RecyclerView, position: Int): View = Screens.row(list, position)

    /** Waits like Screens.waitForScreen while the screen's clock runs on, for what the app does after a delay. */
    private fun ticking(activity: Activity, check: (String) -> Boolean) = Screens.waitFor({ Screens.describe(activity) }, Duration.ofMillis(100), check)

    /** The RecyclerView inside a list view (the app's SmartRecyclerView) of the screen. */
    private fun innerList(activity: Activity, id: Int): RecyclerView {
        // Searches depth first and returns the first RecyclerView it finds, the wrapper itself
        // included. The !! below fails if the id is missing or holds no RecyclerView.
        fun find(v: View): RecyclerView? = when (v) {
            is RecyclerView -> v
            is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        return find(activity.findViewById<View>(id)!!)!!
    }
}

/** A device without a geocoding service, as the app's fallback to the web geocoder expects it. */
@Implements(Geocoder::class)
class NoGeocoderService {
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = throw IOException("Service not Available")
}
