package it.fenvivo.generic

import android.app.Activity
import it.fenvivo.generic.activities.LoginActivity
import it.fenvivo.generic.activities.MainActivity
import it.fenvivo.generic.activities.OnboardingActivity
import it.fenvivo.generic.activities.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.AppSession

@RunWith(RobolectricTestRunner::class)
class StartPathTest {

    @Before
    fun setUp() {
        Screens.freshApp()
    }

    @Test
    fun firstRunShowsOnboarding() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(OnboardingActivity::class.java.name, Screens.nextStarted(splash)?.component?.className)
    }

    @Test
    fun laterRunWithoutSessionGoesThroughLoginToMainScreen() {
        AppSession.getInstance().setOnboardingSeen(true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val login = Screens.nextStarted(splash)!!
        assertEquals(LoginActivity::class.java.name, login.component?.className)
        // the user skips the login
        shadowOf(splash).receiveResult(login, Activity.RESULT_CANCELED, null)
        val main = Screens.open(Screens.nextStarted(splash)!!)
        assertTrue(main is MainActivity)
        assertTrue(Screens.describe(main).contains("tab: Stops"))
    }
}
