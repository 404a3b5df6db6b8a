/*
 * Tests the push-message service, the app-version check, the rewards deep link, a menu web page
 * and the Twitter screen against BackendRule's server. Before each test the app is fresh, its
 * onboarding is marked seen and a user is signed in, so MainActivity opens as it would for a
 * returning user. Push payloads go straight into the service's onMessageReceived while a
 * MainActivity is open. Results are then read from the fragment manager, Robolectric's
 * notification shadow and the backend's own records. Screens.waitForScreen and Screens.waitFor
 * poll until a predicate holds, so each assertion runs only after the app's background work has
 * landed.
 */
package it.fenvivo.generic

import android.app.Activity
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import biz.zetesis.busfinderdroid.R
import com.google.firebase.messaging.RemoteMessage
import it.fenvivo.generic.activities.GreenApesIntegrationActivity
import it.fenvivo.generic.activities.MainActivity
import it.fenvivo.generic.activities.SplashActivity
import it.fenvivo.generic.activities.TwitterActivity
import it.fenvivo.generic.activities.WebViewActivity
import it.fenvivo.generic.services.TeseoFirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import unnamed.AppSession
import unnamed.ExecutorHolder
import unnamed.GreenApesProfileService

/** Push messages and token, the app check, GreenApes' deep link, the web page and the Twitter screen. */
@RunWith(RobolectricTestRunner::class)
class MessagingTest {

    /**
     * Gives every test its own backend, reached as backend.backend to seed errors and to read back
     * what the app sent.
     */
    @get:Rule
    val backend = BackendRule()

    /** A push payload's content: the tracker dialog's title, text and action. */
    private val content = "{\"title\":\"Sciopero domani\",\"description\":\"Bus ridotti\",\"actions\":[{\"text\":\"Traccia il viaggio\",\"action_type\":\"open_tracker\"}]}"

    /** The tracker dialog that [main] shows for a push payload, once it shows. */
    private fun trackerDialog(main: MainActivity): View {
        // It waits for the fragment's view, not just the fragment, because a dialog fragment is
        // added before its view exists, and requireView would throw on a missing view.
        Screens.waitForScreen(main) { main.supportFragmentManager.findFragmentByTag("TrackerDialogFragment")?.view != null }
        return main.supportFragmentManager.findFragmentByTag("TrackerDialogFragment")!!.requireView()
    }

    @Before
    fun start() {
        val app = Screens.freshApp()
        // A signed-in user is needed before any activity starts, so that onNewToken has an account
        // to register the token for.
        AppSession.getInstance().setOnboardingSeen(true)
        Screens.signIn("gina@example.com", "secret-pass-7")
    }

    @Test
    fun pushMessagesAndANewToken() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The service is only created, not started or bound; the tests call its callbacks
        // directly.
        val service = Robolectric.buildService(TeseoFirebaseMessagingService::class.java).create().get()

        // a payload with content shows on the open screen as the tracker dialog, with no notification; its action opens the tracker
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("content", content) }))
        val dialog = trackerDialog(main)
        assertEquals("Sciopero domani", dialog.findViewById<TextView>(R.id.title)!!.text.toString())
        // The count is read right after the content payload: such a payload must post no system
        // notification when a screen is open.
        val notifications = shadowOf(main.getSystemService(NotificationManager::class.java))
        assertEquals(0, notifications.size())
        dialog.findViewById<View>(R.id.btn_1)!!.performClick()
        Screens.waitForScreen(main) { main.supportFragmentManager.findFragmentByTag("TrackerHomeDialogFragment") != null }
        assertTrue(main.supportFragmentManager.findFragmentByTag("TrackerHomeDialogFragment") != null)

        // a notification message shows a notification
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            // The title and body below come back as the notification's android.title and
            // android.text extras.
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "Sciopero")
            putString("gcm.n.body", "Domani sciopero dei bus")
        }))
        // The count goes from 0 to 1, so this message alone posted a notification.
        assertEquals(1, notifications.size())
        val shown = notifications.allNotifications[0]
        assertEquals("Sciopero", shown.extras.getString("android.title"))
        assertEquals("Domani sciopero dei bus", shown.extras.getString("android.text"))

        // a new token is registered with the back end for the signed-in user
        service.onNewToken("push-token-1")
        // Both sides are checked: the token must have reached the backend, and the session must
        // have recorded that it was registered.
        assertTrue(backend.backend.hasDevice("push-token-1"))
        assertTrue(AppSession.getInstance().firebaseTokenState!!.registered)
    }

    @Test
    fun aPushWithNoDescriptionShowsItsTitle() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val service = Robolectric.buildService(TeseoFirebaseMessagingService::class.java).create().get()
        // A payload with only a title still opens the dialog; the missing description and actions
        // must not stop it.
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("content", "{\"title\":\"Sciopero domani\"}") }))
        assertEquals("Sciopero domani", trackerDialog(main).findViewById<TextView>(R.id.title)!!.text.toString())
    }

    @Test
    fun aLaunchWithContentShowsItOnTheMainScreen() {
        // The same payload given as a launch extra has to pass from the splash to MainActivity and
        // show the same dialog as a live push.
        val splash = Screens.open(Intent(RuntimeEnvironment.getApplication(), SplashActivity::class.java).putExtra("content", content))
        val main = Screens.open(Screens.nextStarted(splash)) as MainActivity
        assertEquals("Sciopero domani", trackerDialog(main).findViewById<TextView>(R.id.title)!!.text.toString())
    }

    /** The main screen asks for the app check as it shows, and shows the answer. */
    private fun appCheckAnswered(code: String): Pair<Activity, AlertDialog> {
        // The backend answers the version check with this error code. ShadowDialog.reset drops
        // dialogs from earlier in the same test, so getLatestDialog can only return this answer's
        // dialog.
        backend.backend.appCheckError = code
        ShadowDialog.reset()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Screens.waitForScreen(main) { ShadowDialog.getLatestDialog() != null }
        return main to ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun aDeprecatedAppClosesAndAnOldOneOnlyWarns() {
        val (main, dialog) = appCheckAnswered("EA_DEPRECATED")
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs the click handler and any finish it posts before isFinishing
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.isFinishing)

        // The second check starts from a fresh app, as the first one did.
        Screens.freshApp()
        val (main2, warning) = appCheckAnswered("EA_OLD")
        assertTrue(warning.isShowing)
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // EA_OLD only warns: confirming the dialog leaves the main screen open.
        assertFalse(main2.isFinishing)
    }

    @Test
    fun theAppCheckGivesItsPoolThreadBack() {
        appCheckAnswered("EA_OLD")
        // Passes once the shared executor has no active thread, that is once the check's task has
        // returned its pool thread.
        Screens.waitFor({ ExecutorHolder.getOrCreateExecutor().activeCount }) { it == 0 }
    }

    @Test
    fun greenApesUserNameFromTheDeepLinkConnectsThenDisconnects() {
        val ctx = RuntimeEnvironment.getApplication()
        val link = Intent(ctx, GreenApesIntegrationActivity::class.java).setData(Uri.parse("rewards://connected?username=gina_apes"))
        val connected = ctx.getString(R.string.connected_green_apes_descr)
        // the screen checks the status while it connects the name, and whichever answer comes last
        // shows; once the back end holds the connection, the screen opened again shows it
        Screens.open(link)
        // Polls the profile service directly until the backend reports success, so the screen
        // reopened below does not depend on which answer the first screen showed last.
        Screens.waitFor({ GreenApesProfileService(ctx).execute()?.isSuccess }) { it == true }
        val screen = Screens.open(Intent(ctx, GreenApesIntegrationActivity::class.java))
        assertTrue(Screens.waitForScreen(screen) { it.contains(connected) }.contains(connected))

        screen.findViewById<android.view.View>(R.id.btn_disconnect)!!.performClick()
        // The disconnect button asks for confirmation first; idling lets that dialog show before
        // getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val disconnected = ctx.getString(R.string.connect_green_apes_descr)
        assertTrue(Screens.waitForScreen(screen) { it.contains(disconnected) }.contains(disconnected))
    }

    @Test
    fun aWebPageOpensWithItsTitleAndTheTwitterScreenListsTheTweets() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Lateral menu ids are 1000 plus the item's position in this list. For example, the third
        // entry has id 1002. A name missing from the list gives indexOf -1 and id 999.
        val items = AppSession.getInstance().getLateralMenuItems().map { it.asString }

        main.onOptionsItemSelected(RoboMenuItem(1000 + items.indexOf("disruption_report")))
        val page = shadowOf(main).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component?.className)
        val title = main.getString(R.string.report_disruption)
        assertTrue(Screens.waitForScreen(Screens.open(page)) { it.contains("title: $title") }.contains("title: $title"))

        main.onOptionsItemSelected(RoboMenuItem(1000 + items.indexOf("twitter")))
        val twitter = shadowOf(main).nextStartedActivity
        assertEquals(TwitterActivity::class.java.name, twitter.component?.className)
        // the app account's tweets, newest first
        val tweets = Screens.waitForScreen(Screens.open(twitter)) { it.contains("Lavori in Corso Cavour: la linea 1") }
        // The range check needs the T3 tweet to come before the Cavour tweet. A missing T3 tweet
        // gives -1, which falls outside the range and fails.
        assertTrue(tweets, tweets.contains("title: Twitter") && tweets.indexOf("Da oggi il tram T3") in 0 until tweets.indexOf("Lavori in Corso Cavour"))
    }
}
