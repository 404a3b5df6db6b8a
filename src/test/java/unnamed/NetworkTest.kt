/*
 * Robolectric tests that call the app's request classes directly against the backend that
 * BackendRule provides. Each execute() returns its response, which is cast to the type the test
 * expects and then checked. They cover the order and radius of near stops, stop details, login
 * with right and wrong passwords around email confirmation, and the profile with and without a
 * session.
 */
package unnamed

import it.fenvivo.generic.BackendRule
import it.fenvivo.generic.Screens
import it.fenvivo.generic.rest.response.accounts.TokenResponse
import it.fenvivo.generic.rest.response.infomobile.StopResponse
import it.fenvivo.generic.rest.response.infomobile.StopsResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's own request classes against the stand-in back end. */
@RunWith(RobolectricTestRunner::class)
class NetworkTest {

    @get:Rule
    val backend = BackendRule()
    /**
     * lazy defers creating the app until first use in a test body, after the rule has started.
     */
    private val app by lazy { Screens.freshApp() }

    @Test
    fun nearStopsComeNearestFirstWithinTheRadius() {
        // between Stazione Centrale and Piazza Aldo Moro
        val response = NearbyStopsTask(41.1180, 16.8703, app, radius = 500).execute() as StopsResponse
        val stops = response.stops!!
        assertEquals("S01", stops.first().stopId)
        // Comparing the distances with a sorted copy checks ascending order, nearest first.
        assertEquals(stops.map { it.distance!! }.sorted(), stops.map { it.distance!! })
        assertFalse(stops.any { it.stopId == "S12" }) // the stadium lies kilometres away
    }

    @Test
    fun stopDetailsComeForTheStopAsked() {
        val response = StopInfoRequest2("S04", app).execute() as StopResponse
        assertTrue(response.isSuccess)
        assertEquals("Teatro", response.data!!.name)
    }

    @Test
    fun loginWorksForARegisteredUserOnlyWithItsPassword() {
        assertTrue(RegisterTask("anna@example.com", "secret-pass-1", app).execute()!!.isSuccess)
        val wrong = LoginTask("anna@example.com", "wrong-pass-1", app).execute()!!
        assertFalse(wrong.isSuccess)
        assertTrue(wrong.hasErrorMessage)
        // The email is confirmed only after the wrong-password attempt, so that attempt ran
        // against an account that was not yet confirmed.
        backend.backend.confirmEmail("anna@example.com")
        val right = LoginTask("anna@example.com", "secret-pass-1", app).execute() as TokenResponse
        assertTrue(right.isSuccess)
        assertTrue(!right.accessToken.isNullOrEmpty())
    }

    @Test
    fun profileIsRefusedWithoutTokenAndGivenWithIt() {
        // A fresh app has no token yet, so the profile request comes back unauthorized.
        assertTrue(ProfileTask(app).execute()!!.isUnauthorized)
        Screens.signIn("bruno@example.com", "secret-pass-2")
        assertTrue(ProfileTask(app).execute()!!.isSuccess)
    }
}
