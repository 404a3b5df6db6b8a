/*
 * Opens the main screen once, then visits every section in a fixed list. A section with a
 * bottom-bar tab is opened by clicking that tab's view, and any other section is picked from the
 * options menu. After each visit the test waits until the description of the screen holds every
 * text listed for that section. The list orders the sections so that each title differs from the
 * one before, so a title still showing from an earlier section cannot satisfy the check.
 */
package it.fenvivo.generic

import android.view.View
import biz.zetesis.busfinderdroid.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import it.fenvivo.generic.activities.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The main screen shows each of its sections, each under its own title. */
@RunWith(RobolectricTestRunner::class)
class SectionsTest {

    /**
     * The rule starts a new StubBackend before the test and stops it afterwards.
     */
    @get:Rule
    val backend = BackendRule()

    @Test
    fun eachSectionShowsWithItsTitle() {
        Screens.freshApp()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.menu
        // The two tabs must be lines next to each other, so Tickets must come directly before
        // Rewards in the bottom bar.
        assertTrue(Screens.describe(main).contains("tab: Tickets\n  tab: Rewards"))
        // each section follows one with another title, so a title left from the one before shows
        val expected = listOf(
            R.id.section_planner to listOf("title: Plan trip", "button: Plan trip"),
            R.id.section_tickets to listOf("title: Buy", "Biglietto 75 minuti"), // the stand-in's products
            R.id.section_stops to listOf("title: Stops\n"),
            R.id.section_favourites to listOf("title: Favourite stops"),
            R.id.section_purchases to listOf("title: My tickets"),
            R.id.section_itineraries to listOf("title: My itineraries"),
            R.id.section_rewards to listOf("title: Activities"),
            R.id.section_lines to listOf("title: Companies", "Linee Suburbane"), // the stand-in's agencies
        )
        // Order matters: each wait begins from the screen that the previous section left.
        for ((section, texts) in expected) {
            // a tab is tapped in the bottom bar, the other sections are picked in the menu
            if (tabs.findItem(section) != null) main.findViewById<View>(section)!!.performClick()
            else shadowOf(main).clickMenuItem(section)
            // The wait passes only when all of a section's texts appear at once; "title: Stops\n"
            // needs the title line to end there, so a longer title starting with Stops does not
            // pass.
            val screen = Screens.waitForScreen(main) { s -> texts.all { s.contains(it) } }
            assertTrue(screen, texts.all { screen.contains(it) })
        }
    }
}
