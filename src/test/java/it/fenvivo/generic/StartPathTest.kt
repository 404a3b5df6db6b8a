/*
 * Checks where SplashActivity sends the app at start: to onboarding on a first run, to the login
 * when there is no session or when the back end does not know the stored token, and to
 * MainActivity when a session is stored or the login is skipped. Each test begins from
 * Screens.freshApp with BackendRule running. Screens.nextStarted gives the intent an activity
 * started and Screens.open builds that activity. A skipped login is played by passing
 * RESULT_CANCELED back to the splash with receiveResult.
 */
package it.fenvivo.generic

import android.app.Activity
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager2.widget.ViewPager2
import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.activities.LoginActivity
import it.fenvivo.generic.activities.MainActivity
import it.fenvivo.generic.activities.OnboardingActivity
import it.fenvivo.generic.activities.SplashActivity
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
import org.robolectric.shadows.ShadowDialog
import it.fenvivo.generic.rest.response.accounts.TokenResponse
import it.fenvivo.generic.utils.GsonWrapper
import unnamed.AppSession

@RunWith(RobolectricTestRunner::class)
class StartPathTest {

    @get:Rule
    val backend = BackendRule()

    @Before
    fun setUp() {
        Screens.freshApp()
    }

    @Test
    fun firstRunShowsOnboarding() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val started = Screens.nextStarted(splash)
        assertEquals(OnboardingActivity::class.java.name, started.component?.className)
        // its button turns to the next page
        val onboarding = Screens.open(started)
        onboarding.findViewById<Button>(R.id.btn_ahead)!!.performClick()
        // One click moves the pager from page 0 to page 1.
        assertEquals(1, onboarding.findViewById<ViewPager2>(R.id.pager)!!.currentItem)
    }

    @Test
    fun laterRunWithoutSessionGoesThroughLoginToMainScreen() {
        // Without this the splash opens onboarding, as firstRunShowsOnboarding shows.
        AppSession.getInstance().setOnboardingSeen(true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val login = Screens.nextStarted(splash)
        assertEquals(LoginActivity::class.java.name, login.component?.className)
        // the user skips the login
        shadowOf(splash).receiveResult(login, Activity.RESULT_CANCELED, null)
        // After the cancelled result the splash starts MainActivity, whose tabs include Stops.
        val main = Screens.open(Screens.nextStarted(splash))
        assertTrue(main is MainActivity)
        assertTrue(Screens.describe(main).contains("tab: Stops"))
    }

    @Test
    fun aMalformedConfigIsNotKeptForTheNextStart() {
        // An unparseable config is stored before the restart; the main screen built afterwards
        // must still show its Rewards tab.
        AppSession.getInstance().saveConfigs("{")
        // the process restarts into the main screen, as the system restores it
        Screens.freshApp()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(Screens.describe(main).contains("tab: Rewards"))
    }

    @Test
    fun laterRunWithStoredSessionOpensMainScreen() {
        AppSession.getInstance().setOnboardingSeen(true)
        // signIn stores a session through the back end before the splash runs.
        Screens.signIn("stored@example.com", "secret-pass-9")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(Screens.open(Screens.nextStarted(splash)) is MainActivity)
    }

    @Test
    fun laterRunWithUnknownTokenLogsOutThroughLogin() {
        AppSession.getInstance().setOnboardingSeen(true)
        // A token the back end never issued; the splash has to drop it and send the user to the
        // login.
        AppSession.getInstance().saveToken(GsonWrapper.instance.fromJson(
            """{"token_type":"Bearer","access_token":"unknown","refresh_token":"unknown"}""", TokenResponse::class.java))
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val login = Screens.nextStarted(splash)
        assertEquals(LoginActivity::class.java.name, login.component?.className)
        assertFalse(AppSession.getInstance().hasToken)
        // the login tells why the session ended
        Screens.open(login)
        // The reason shown is the disconnected_cause_other_device_connection string, read from the
        // latest AlertDialog.
        assertEquals(splash.getString(R.string.disconnected_cause_other_device_connection),
            (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString())
        // the user skips the login and goes on from the splash
        shadowOf(splash).receiveResult(login, Activity.RESULT_CANCELED, null)
        // Once the login is skipped, the splash goes on to MainActivity even though the session
        // was cleared.
        assertEquals(MainActivity::class.java.name, Screens.nextStarted(splash).component?.className)
    }
}
