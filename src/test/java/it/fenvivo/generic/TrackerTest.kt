/*
 * Robolectric tests that drive the app's screens against StubBackend for a signed-in user standing
 * at a fixed point. They cover the launcher shortcut into the tracker, the tracker's stop and trip
 * dialog, the trip assistant service following GPS fixes stop by stop, screen rotation, and the
 * rewards tab's wallet and sessions. Before each test, start() resets the app, marks onboarding as
 * seen, grants permissions, places the device and signs in. Dialog text is read by walking the
 * latest dialog's visible views into lines, and a click goes to the nearest clickable ancestor of
 * the matching text. Travel records are read by reflection from the backend's private records map,
 * and the rewards tests create their records with the app's request classes before opening any
 * screen.
 */
package it.fenvivo.generic

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.gson.reflect.TypeToken
import it.fenvivo.generic.activities.MainActivity
import it.fenvivo.generic.activities.TripAssistantActivity
import it.fenvivo.generic.activities.ShortcutTrackerActivity
import it.fenvivo.generic.rest.response.fut.CreateTravelRecordResponse
import it.fenvivo.generic.services.CloseLegAndTravelRecordIntentService
import it.fenvivo.generic.services.TripAssistantService
import it.fenvivo.generic.utils.GsonWrapper
import biz.zetesis.busfinderdroid.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.xmlpull.v1.XmlPullParser
import stubbackend.StubBackend
import unnamed.AppSession
import unnamed.CreateTravelRecordRequest
import unnamed.LocationSample
import unnamed.PositionRegistrationRequest
import unnamed.StopTime
import unnamed.TravelRecordRequest

/** The trip tracker, the trip assistant and the rewards against the stand-in back end. */
@RunWith(RobolectricTestRunner::class)
class TrackerTest {

    /**
     * The annotation goes on the getter because JUnit needs a public field or method for a rule,
     * and a plain Kotlin property would put it on the private backing field; backend.backend is
     * the StubBackend that records() reads.
     */
    @get:Rule
    val backend = BackendRule()

    /**
     * Assigned in start() before every test, so each test gets a fresh application object.
     */
    private lateinit var app: MyApplication

    @Before
    fun start() {
        app = Screens.freshApp()
        // Set before any activity is built, so every screen opened later already sees the flag
        // set.
        AppSession.getInstance().setOnboardingSeen(true)
        // Robolectric's grantPermissions makes permission checks report these as granted, so no
        // permission prompt stands between the tests and the location code.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACTIVITY_RECOGNITION)
        // between Stazione Centrale and Piazza Aldo Moro, nearer the station
        Screens.standAt(41.1178, 16.8699)
        Screens.signIn("dora@example.com", "secret-pass-4")
    }

    /** What the open dialog (the tracker's bottom sheet) shows. */
    private fun dialog(): String {
        // One line per visible non-blank TextView, in depth-first view order, each prefixed by "
        // text: ".
        val lines = mutableListOf<String>()
        fun walk(v: View) {
            // A hidden view prunes its whole subtree, so text inside a GONE group is never listed
            // even if its own views are visible.
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) lines.add("  text: ${v.text}")
            if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        // With no dialog open, the result is an empty string, so waitFor predicates just see no
        // match yet.
        ShadowDialog.getLatestDialog()?.window?.decorView?.let { walk(it) }
        return lines.joinToString("\n")
    }

    /** Clicks the first text in the dialog that [match] accepts (the nearest clickable view holding it). */
    private fun clickInDialog(match: (String) -> Boolean) {
        // Returns the first match in depth-first order and skips hidden subtrees, as dialog()
        // does.
        fun find(v: View): TextView? = when {
            v.visibility != View.VISIBLE -> null
            v is TextView && match(v.text.toString()) -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        // Each !! throws if no dialog is open or no text matches, which fails the test at that
        // point.
        var target: View = find(ShadowDialog.getLatestDialog()!!.window!!.decorView)!!
        // Climbs until a clickable view is found; the loop stops at the top View, whose parent is
        // not a View, and clicks that view if no ancestor was clickable.
        while (!target.isClickable && target.parent is View) target = target.parent as View
        target.performClick()
        // Runs the main-looper work the click posted, so the next read sees its effect.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Field.get returns the backend's own map object rather than a copy, and it is keyed by string
     * to each record's fields.
     */
    @Suppress("UNCHECKED_CAST")
    private fun records(): Map<String, Map<String, Any?>> =
        StubBackend::class.java.getDeclaredField("records").apply { isAccessible = true }.get(backend.backend) as Map<String, Map<String, Any?>>

    /**
     * containsMatchIn finds a time anywhere in the dialog ("Bus 08:15"), while matches on trimmed
     * text accepts only a cell that is just a time ("08:15").
     */
    private val time = Regex("\\d\\d:\\d\\d")

    /** Picks the station's stop in the tracker's dialog once it lists the near stops. */
    private fun pickStation() {
        // Waits for the second stop, not the first, so the list has loaded past its nearest entry
        // before the station is looked for.
        val stops = Screens.waitFor(what = ::dialog) { it.contains("Piazza Aldo Moro") }
        assertTrue(stops, stops.contains("Stazione Centrale"))
        // Exact equality keeps the click off longer texts that merely contain the station's name.
        clickInDialog { it == "Stazione Centrale" }
    }

    /** The intent of the app's static shortcut, as a launcher reads it from its launcher activity's meta-data. */
    private fun shortcutIntent(): Intent {
        // The launcher activity is the one the app's launch intent resolves to, and its meta-data
        // holds the shortcuts XML resource id.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component!!
        val shortcuts = app.packageManager.getActivityInfo(launcher, PackageManager.GET_META_DATA).metaData.getInt("android.app.shortcuts")
        val xml = app.resources.getXml(shortcuts)
        // Advances the pull parser to the first <intent> tag, so only the first shortcut's intent
        // is read.
        while (xml.name != "intent" && xml.eventType != XmlPullParser.END_DOCUMENT) xml.next()
        fun attribute(name: String) = xml.getAttributeValue("http://schemas.android.com/apk/res/android", name)
        // Builds an explicit intent from the action, package and class attributes, as a launcher
        // would.
        return Intent(attribute("action")).setClassName(attribute("targetPackage"), attribute("targetClass"))
    }

    /** The main screen on its rewards tab, tapped in the bottom bar. */
    private fun rewardsTab(screen: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()): MainActivity {
        // The default argument builds and sets up a new MainActivity, and passing a controller
        // lets a caller keep it to recreate the activity later.
        val main = screen.get()
        assertTrue(Screens.describe(main).contains("tab: Rewards"))
        main.findViewById<View>(R.id.section_rewards)!!.performClick()
        // The rewards section is taken as open once its Activities title shows.
        val screen = Screens.waitForScreen(main) { it.contains("title: Activities") }
        assertTrue(screen, screen.contains("title: Activities"))
        return main
    }

    @Test
    fun theShortcutOpensTheTrackerWithNearStopsAndTheirTrips() {
        // Confirms that the shortcut resolves to ShortcutTrackerActivity and not to the main
        // screen.
        val tracker = Screens.open(shortcutIntent())
        assertEquals(ShortcutTrackerActivity::class.java, tracker.javaClass)
        pickStation()
        val trips = Screens.waitFor(what = ::dialog) { time.containsMatchIn(it) }
        // A time and an operator name together show that the trip rows arrived, not just the
        // stops.
        assertTrue(trips, time.containsMatchIn(trips) && trips.contains("Trasporti Urbani"))
    }

    @Test
    fun theAssistantFollowsTheTripStopByStopAndClosesTheRecord() {
        val main = rewardsTab()
        shadowOf(main).clickMenuItem(R.id.mm_action_start_tracker)
        pickStation()
        Screens.waitFor(what = ::dialog) { time.containsMatchIn(it) }
        // Picks the first cell that is just a time, i.e. a trip row, which starts the assistant.
        clickInDialog { time.matches(it.trim()) }
        val assistant = Screens.open(Screens.nextStarted(main))
        val started = shadowOf(main).nextStartedService!!
        assertEquals(TripAssistantService::class.java.name, started.component!!.className)
        val service = Robolectric.buildService(TripAssistantService::class.java, started).create().startCommand(0, 1).get()
        // the service knows its travel record before the trip begins
        val recordId = TripAssistantService::class.java.getDeclaredField("travelRecordId").apply { isAccessible = true }
        // Reads the private travelRecordId until it is non-empty, proving the record exists before
        // any location fix arrives.
        assertTrue(Screens.waitFor(what = { recordId.get(service)?.toString() ?: "" }) { it.isNotEmpty() }.isNotEmpty())
        // single() fails unless the backend holds exactly one record, so the service created
        // exactly one.
        val record = records().values.single()

        val all: List<StopTime> = GsonWrapper.instance.fromJson(started.getStringExtra("extra_stop_times"), object : TypeToken<List<StopTime>>() {}.type)
        // Keeps the stop times from the departure stop on; with the departure at index 2 of 6,
        // stops holds indexes 2 to 5; if the id is absent, indexOfFirst gives -1 and drop throws.
        val stops = all.drop(all.indexOfFirst { it.getStop()?.stopId == started.getStringExtra("extra_departure_stop_id") }).map { it.getStop()!! }
        assertTrue(stops.size >= 2)
        val t0 = System.currentTimeMillis()
        stops.forEachIndexed { i, stop ->
            service.onLocationChanged(Location(LocationManager.GPS_PROVIDER).apply {
                // Each fix sits exactly on a stop with 5 m accuracy, one minute apart: i = 2 gives
                // t0 + 120000 ms.
                latitude = stop.lat!!; longitude = stop.lon!!; accuracy = 5f; time = t0 + i * 60_000L
            })
            // the record hears of each stop reached, and the screen tells the next one
            val passed = Screens.waitFor(what = { (record["stops"] as List<*>?).orEmpty().joinToString(",") }) { it.endsWith(stop.stopId!!) }
            assertTrue(passed, passed.endsWith(stop.stopId!!))
            // Only middle stops name a next stop: the departure is skipped and the last stop has
            // none, so with 4 stops, i = 1 and 2 check stops[2] and stops[3].
            if (i in 1 until stops.size - 1) {
                val screen = Screens.waitForScreen(assistant) { it.contains("Next stop\n" + stops[i + 1].name) }
                assertTrue(screen, screen.contains("Next stop\n" + stops[i + 1].name))
            }
        }
        val end = Screens.waitForScreen(assistant) { it.contains(app.getString(R.string.you_reached_destination)) }
        assertTrue(end, end.contains(app.getString(R.string.you_reached_destination)))
        // Exact list equality means each stop was reported once, in order, with no duplicates.
        assertEquals(stops.map { it.stopId }, record["stops"])

        // the record is closed by its service once the system runs it
        val close = Screens.waitFor(what = { shadowOf(main).peekNextStartedService()?.component?.className ?: "" }) {
            it == CloseLegAndTravelRecordIntentService::class.java.name
        }
        assertEquals(CloseLegAndTravelRecordIntentService::class.java.name, close)
        Robolectric.buildService(CloseLegAndTravelRecordIntentService::class.java, shadowOf(main).nextStartedService).create().startCommand(0, 2)
        // The record is done only once its is_over field reads true.
        assertEquals("true", Screens.waitFor(what = { record["is_over"].toString() }) { it == "true" })
    }

    @Test
    fun theTrackerKeepsItsStopAndTripsWhenTheScreenTurns() {
        // The controller is kept so that recreate() can rebuild the same activity.
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(rewardsTab(screen)).clickMenuItem(R.id.mm_action_start_tracker)
        pickStation()
        Screens.waitFor(what = ::dialog) { time.containsMatchIn(it) }
        // recreate() destroys and rebuilds the activity as a configuration change does; the dialog
        // must come back with the same stop and trips.
        screen.recreate()
        val trips = Screens.waitFor(what = ::dialog) { time.containsMatchIn(it) }
        assertTrue(trips, trips.contains("Stazione Centrale"))
        clickInDialog { time.matches(it.trim()) }
        assertEquals(TripAssistantActivity::class.java.name, Screens.nextStarted(screen.get()).component?.className)
    }

    /** Answers yes to the confirmation the app asks. */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets the confirmation's posted work run before the caller reads the screen.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A trip of [meters] recorded and ended as the assistant does it. */
    private fun travel(meters: Double) {
        // Each !! and isSuccess check fails the test at the first request that fails.
        val id = (CreateTravelRecordRequest(app).execute() as CreateTravelRecordResponse).data!!.id!!
        // A single sample at the start point carries the whole distance in travelDistance.
        assertTrue(PositionRegistrationRequest(app, id, LocationSample(System.currentTimeMillis(), 41.1178, 16.8699, travelDistance = meters)).execute()!!.isSuccess)
        assertTrue(TravelRecordRequest(app, id).execute()!!.isSuccess)
    }

    @Test
    @Config(qualifiers = "h1000dp") // room for the prizes under the wallet
    fun theWalletShowsWhatTheRecordsEarnedAndPaysOnlyWhatItCan() {
        // The tests expect one point per 100 m: 3500 m gives 35, and 3500 + 2500 = 6000 m gives
        // 60.
        travel(3_500.0)
        travel(2_500.0) // 60 points in all
        val main = rewardsTab()
        var screen = Screens.waitForScreen(main) { it.contains("60 ✪") && it.contains("Sconto abbonamento") }
        assertTrue(screen, screen.contains("60 ✪") && screen.contains("Sconto abbonamento"))

        // 200 points are more than the wallet holds
        Screens.click(main, "Sconto abbonamento")
        screen = Screens.waitForScreen(main) { it.contains("Redeem for 200") && it.contains("title: Sconto abbonamento") }
        assertTrue(screen, screen.contains("title: Sconto abbonamento")) // the prize's own title
        Screens.click(main, "Redeem for 200")
        confirm()
        val refused = Screens.waitFor(what = ::dialog) { it.contains("Not enough") }
        assertTrue(refused, refused.contains("Not enough"))
        // The refusal dialog is dismissed and back is pressed so that the prize list shows again
        // for the second prize.
        ShadowDialog.getLatestDialog().dismiss()
        main.onBackPressed()

        // 50 points it can pay
        Screens.waitForScreen(main) { it.contains("Biglietto omaggio") }
        Screens.click(main, "Biglietto omaggio")
        Screens.waitForScreen(main) { it.contains("Redeem for 50") }
        // At 50 points, which is no more than the 60 held, the request goes through.
        Screens.click(main, "Redeem for 50")
        confirm()
        screen = Screens.waitForScreen(main) { it.contains("requested") }
        assertTrue(screen, screen.contains("Prize Biglietto omaggio requested."))
    }

    @Test
    fun mySessionsListTheTravelRecords() {
        travel(3_500.0)
        val main = rewardsTab()
        // The sessions entry appears only after the rewards content loads, so the test waits for
        // the view itself.
        Screens.waitForScreen(main) { main.findViewById<View>(R.id.layout_my_sessions) != null }
        main.findViewById<View>(R.id.layout_my_sessions)!!.performClick()
        val screen = Screens.waitForScreen(main) { it.contains("points") }
        // 3500 m at one point per 100 m gives 35 points.
        assertTrue(screen, screen.contains("35 points"))
    }
}
