package it.fenvivo.generic

import android.app.Activity
import android.widget.Button
import androidx.viewpager2.widget.ViewPager2
import biz.zetesis.busfinderdroid.R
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
        val started = Screens.nextStarted(splash)
        assertEquals(OnboardingActivity::class.java.name, started.component?.className)
        // its button turns to the next page
        val onboarding = Screens.open(started)
        onboarding.findViewById<Button>(R.id.btn_ahead)!!.performClick()
        assertEquals(1, onboarding.findViewById<ViewPager2>(R.id.pager)!!.currentItem)
    }

    @Test
    fun laterRunWithoutSessionGoesThroughLoginToMainScreen() {
        AppSession.getInstance().setOnboardingSeen(true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val login = Screens.nextStarted(splash)
        assertEquals(LoginActivity::class.java.name, login.component?.className)
        // the user skips the login
        shadowOf(splash).receiveResult(login, Activity.RESULT_CANCELED, null)
        val main = Screens.open(Screens.nextStarted(splash))
        assertTrue(main is MainActivity)
        assertTrue(Screens.describe(main).contains("tab: Stops"))
    }
}
