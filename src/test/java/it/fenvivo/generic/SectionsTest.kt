package it.fenvivo.generic

import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.activities.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The main screen shows each of its sections. */
@RunWith(RobolectricTestRunner::class)
class SectionsTest {

    @get:Rule
    val backend = BackendRule()

    @Test
    fun eachSectionShows() {
        Screens.freshApp()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val expected = mapOf(
            R.id.section_planner to "button: Plan trip",
            R.id.section_tickets to "Biglietto 75 minuti", // the stand-in's products
            R.id.section_purchases to "title: My tickets",
            R.id.section_rewards to "title: Activities",
            R.id.section_lines to "Linee Suburbane", // the stand-in's agencies
        )
        for ((section, text) in expected) {
            assertTrue(main.showSection(section))
            assertTrue(text, Screens.waitForScreen(main) { it.contains(text) }.contains(text))
        }
    }
}
