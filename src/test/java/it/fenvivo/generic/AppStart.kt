/*
 * Drives a first launch, or with -DsignedIn=true a returning signed-in launch, through the app's
 * screens and prints a description of each screen it reaches. After each step it takes the intent
 * the current activity started and opens it with Screens.open. Screens are therefore reached only
 * in the order the app starts them.
 */
package it.fenvivo.generic

import android.Manifest
import android.app.Activity
import android.view.Window
import it.fenvivo.generic.activities.SplashActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import unnamed.AppSession

/**
 * The app's start command: `mvn -q test -Dtest=AppStart`. Starts the stand-in back end, launches
 * the launcher activity as a first run, goes through the onboarding (skip) and the login (skip) as
 * a user would, and prints each screen it reaches. With `-DsignedIn=true` it starts as a later run of a
 * signed-in user instead (onboarding seen, a session stored): the splash goes straight to the main screen.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @get:Rule
    val backend = BackendRule()

    @Test
    fun start() {
        val app = Screens.freshApp()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Boolean.getBoolean reads a JVM system property, so any value other than "true", or no
        // property at all, gives a first run.
        val signedIn = java.lang.Boolean.getBoolean("signedIn")
        if (signedIn) {
            // Both values are seeded before the splash is built, because the splash picks its next
            // screen while it starts up.
            AppSession.getInstance().setOnboardingSeen(true)
            Screens.signIn("user@example.com", "secret-pass-1")
        }
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        println(Screens.describe(splash))
        var screen: Activity = Screens.open(Screens.nextStarted(splash))
        println(Screens.describe(screen))
        if (signedIn) return
        // onboarding: skip
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, RoboMenuItem(biz.zetesis.busfinderdroid.R.id.mm_skip))
        // The onboarding activity is kept because the login's result has to go back to it, and its
        // next started intent is read again once that result arrives.
        val onboarding = screen
        var next = Screens.nextStarted(onboarding)
        // Login shows only if onboarding started it; otherwise next already points to the screen
        // opened at the end.
        if (next.component?.className?.endsWith("LoginActivity") == true) {
            screen = Screens.open(next)
            println(Screens.describe(screen))
            // login: skip
            screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, RoboMenuItem(biz.zetesis.busfinderdroid.R.id.mm_skip))
            // Robolectric does not pass results between activities by itself, so the login's
            // result code is handed to the onboarding by hand.
            shadowOf(onboarding).receiveResult(next, shadowOf(screen).resultCode, null)
            next = Screens.nextStarted(onboarding)
        }
        println(Screens.describe(Screens.open(next)))
    }
}
