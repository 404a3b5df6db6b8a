/*
 * Drives the account screens under Robolectric against the back end kept by BackendRule:
 * registering, logging in, the account section, changing the password, deleting the account with a
 * mailed code, resetting a password and changing an unconfirmed email. Each test starts from
 * Screens.freshApp with onboarding marked seen, so LoginActivity or MainActivity can be built
 * directly. Helpers type into fields, click by visible text through Screens, and wait with
 * Screens.waitForScreen until a condition on the activity holds. Dialog checks count
 * ShadowDialog.getShownDialogs before an action and then look only at dialogs shown after that
 * count. Codes the back end mails are read back with lastCode, by email and purpose.
 */
package it.fenvivo.generic

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.activities.EmailVerificationActivity
import it.fenvivo.generic.activities.LoginActivity
import it.fenvivo.generic.activities.MainActivity
import it.fenvivo.generic.activities.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.AppSession

/** Register, log in, see the account, log out: through the app's screens against the stand-in back end. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {

    /**
     * Its backend property is what the tests use to confirm emails, change account state and read
     * the codes it mails.
     */
    @get:Rule
    val backend = BackendRule()

    @Before
    fun start() {
        // Runs before every test; marking onboarding as seen keeps a splash from opening
        // OnboardingActivity, which StartPathTest shows happens on a first run.
        Screens.freshApp()
        AppSession.getInstance().setOnboardingSeen(true)
    }

    private fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id)!!.setText(text)

    /**
     * Returns the screen text that ended the wait; the tests then check isFinishing and hasToken
     * to tell which outcome it was.
     */
    private fun logIn(login: Activity, email: String, password: String): String {
        type(login, R.id.et_email, email)
        type(login, R.id.et_password, password)
        // Counts the dialogs before signing in, so that only an error dialog from this attempt can
        // end the wait, not one left over from an earlier attempt.
        val shown = ShadowDialog.getShownDialogs().size
        Screens.click(login, "Sign in")
        // the login closes, opens the confirmation resend, or its dialog tells that the credentials are not valid
        return Screens.waitForScreen(login) {
            // Matching "nvalid" accepts both Invalid and invalid in the message.
            login.isFinishing || login.findViewById<View>(R.id.B_RESEND_EMAIL) != null ||
                ShadowDialog.getShownDialogs().drop(shown).any { d -> d.findViewById<TextView>(android.R.id.message)?.text?.contains("nvalid") == true }
        }
    }

    @Test
    fun aNewUserRegistersLogsInSeesTheAccountAndLogsOut() {
        val login = Robolectric.buildActivity(LoginActivity::class.java, Intent().putExtra("key_allow_skip", true)).setup().get()
        // The first Create account click brings up the registration fields, and the second click,
        // after they are filled, sends them.
        Screens.click(login, "Create account")
        type(login, R.id.et_email, "carla@example.com")
        type(login, R.id.et_password, "secret&pass+3")
        type(login, R.id.et_password_confirm, "secret&pass+3")
        // With ?. the check is skipped if the layout has no cb_terms.
        login.findViewById<CheckBox>(R.id.cb_terms)?.isChecked = true
        Screens.click(login, "Create account")
        // the registration's confirmation, then back to the login
        Screens.waitForScreen(login) { it.contains("button: OK") }
        Screens.click(login, "OK")
        Screens.waitForScreen(login) { login.findViewById<EditText>(R.id.et_email) != null }

        // an empty email is not sent: the field tells why
        type(login, R.id.et_email, "")
        type(login, R.id.et_password, "secret-pass-3")
        Screens.click(login, "Sign in")
        // The email error sits on the field itself and is compared with the not_valid_email
        // string, with no wait, because no request goes out.
        assertEquals(login.getString(R.string.not_valid_email), login.findViewById<EditText>(R.id.et_email)!!.error)

        // a wrong password, even the typed one's part before its '&', is refused as the code refuses it
        backend.backend.confirmEmail("carla@example.com")
        logIn(login, "carla@example.com", "secret")
        assertFalse(login.isFinishing)
        // A refused login must leave no session stored.
        assertFalse(AppSession.getInstance().hasToken)

        // with push notifications on and no device token to register, the login closes its loading dialog too
        val configs = com.google.gson.JsonParser.parseString(unnamed.RawResourceReader.readRawResource(login, R.raw.teseo_configs)).asJsonObject
        // The configs are read from the raw teseo_configs resource, changed, and saved back, so
        // the next login runs with push notifications on.
        AppSession.getInstance().saveConfigs(configs.apply { addProperty("has_push_notifications", true) }.toString())
        logIn(login, "carla@example.com", "secret&pass+3")
        assertTrue(login.isFinishing)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // A completed login finishes with RESULT_OK and stores a token; the refused attempt above
        // did neither.
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertTrue(AppSession.getInstance().hasToken)

        // The new MainActivity reads the session that the login stored in the AppSession instance.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(main.showSection(R.id.section_account))
        assertTrue(Screens.waitForScreen(main) { it.contains("carla@example.com") }.contains("carla@example.com"))
        // the account screen signs out, once the user says yes
        val shown = ShadowDialog.getShownDialogs().size
        Screens.click(main, "Sign out")
        // Passing the count taken before Sign out makes answerDialog wait for the sign-out
        // question, not for an older dialog.
        answerDialog(main, DialogInterface.BUTTON_POSITIVE, shown)
        Screens.waitForScreen(main) { !AppSession.getInstance().hasToken }
        assertFalse(AppSession.getInstance().hasToken)
        // the login that opens then tells of no other device
        val next = Screens.nextStarted(main)
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        val dialogs = ShadowDialog.getShownDialogs().size
        Screens.open(next)
        // Opening the login must add no dialog, so a sign-out the user asked for is not reported
        // the way the other-device disconnection in StartPathTest is.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)

        // the next start finds no session and asks for the login
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(LoginActivity::class.java.name, Screens.nextStarted(splash).component?.className)
    }

    /**
     * Registers, confirms the email in the back end and logs in, in that order; without the
     * confirmation the login would stop at the resend button.
     */
    private fun signUpAndLogIn(email: String, password: String) =
        logIn(register(email, password).also { backend.backend.confirmEmail(email) }, email, password)

    /** Creates the account and comes back to the login screen, which it returns. */
    private fun register(email: String, password: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java, Intent().putExtra("key_allow_skip", true)).setup().get()
        Screens.click(login, "Create account")
        type(login, R.id.et_email, email)
        type(login, R.id.et_password, password)
        type(login, R.id.et_password_confirm, password)
        login.findViewById<CheckBox>(R.id.cb_terms)?.isChecked = true
        Screens.click(login, "Create account")
        Screens.waitForScreen(login) { it.contains("button: OK") }
        Screens.click(login, "OK")
        // The registration is over once the sign-in form's et_email is back on screen.
        Screens.waitForScreen(login) { login.findViewById<EditText>(R.id.et_email) != null }
        return login
    }

    /**
     * Clicks a view by id, then idles the main looper so that work posted by the click has run
     * before the next step.
     */
    private fun tap(activity: Activity, id: Int) {
        activity.findViewById<View>(id)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Waits for a message shown in a dialog after the first [shown] dialogs (a loading dialog is none). */
    private fun messageShown(activity: Activity, shown: Int) = Screens.waitForScreen(activity) {
        // A larger count alone could be a loading dialog; as? gives null for a dialog that is not
        // an AlertDialog, so only a showing AlertDialog ends the wait.
        ShadowDialog.getShownDialogs().size > shown && (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true
    }

    /** Presses a button of the dialog shown last, once it shows. */
    private fun answerDialog(activity: Activity, which: Int, shown: Int = 0) {
        // The cast below relies on this wait, which has already seen an AlertDialog showing as the
        // latest dialog.
        messageShown(activity, shown)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        // Idles the looper so the button's handler has run before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theAccountChangesItsPasswordAndIsDeletedWithTheMailedCode() {
        signUpAndLogIn("dario@example.com", "first-pass-1")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.showSection(R.id.section_account)
        Screens.waitForScreen(main) { it.contains("dario@example.com") }

        // changePasswordText opens a form with current, new and confirm fields, and the mm_done
        // menu item sends it.
        tap(main, R.id.changePasswordText)
        Screens.waitForScreen(main) { main.findViewById<View>(R.id.et_current_password) != null }
        type(main, R.id.et_current_password, "first-pass-1")
        type(main, R.id.et_new_password, "second-pass-2")
        type(main, R.id.et_confirm_new_password, "second-pass-2")
        shadowOf(main).clickMenuItem(R.id.mm_done)
        // The change is over once the account screen's changePasswordText is back.
        Screens.waitForScreen(main) { main.findViewById<View>(R.id.changePasswordText) != null }
        main.onSessionEnded()
        val again = Robolectric.buildActivity(LoginActivity::class.java, Intent().putExtra("key_allow_skip", true)).setup().get()
        logIn(again, "dario@example.com", "first-pass-1")
        assertFalse(again.isFinishing)
        // The old password must now fail and the new one succeed, so the change reached the back
        // end.
        logIn(again, "dario@example.com", "second-pass-2")
        assertTrue(again.isFinishing)
        main.showSection(R.id.section_account)
        Screens.waitForScreen(main) { it.contains("dario@example.com") }

        // deleting asks first, then mails a code that the user enters
        val shown = ShadowDialog.getShownDialogs().size
        tap(main, R.id.deleteAccountText)
        // The first answer confirms the delete question; the second, counted one dialog later,
        // answers the next dialog before the code form opens.
        answerDialog(main, DialogInterface.BUTTON_POSITIVE, shown)
        answerDialog(main, DialogInterface.BUTTON_POSITIVE, shown + 1)
        Screens.waitForScreen(main) { main.findViewById<View>(R.id.et_otp) != null }
        // Types 000000, or 999999 if the mailed code happens to be 000000, so this code is always
        // wrong.
        type(main, R.id.et_otp, "000000".takeIf { it != backend.backend.lastCode("dario@example.com", "delete") } ?: "999999")
        tap(main, R.id.btn_delete)
        // A wrong code sets an error on et_otp and the session stays, as the next line checks.
        Screens.waitForScreen(main) { main.findViewById<EditText>(R.id.et_otp)!!.error != null }
        assertTrue(AppSession.getInstance().hasToken)
        // Now the code the back end mailed for "delete".
        type(main, R.id.et_otp, backend.backend.lastCode("dario@example.com", "delete"))
        tap(main, R.id.btn_delete)
        // shown + 2 skips the two dialogs answered above and waits for the one that follows the
        // deletion.
        answerDialog(main, DialogInterface.BUTTON_POSITIVE, shown + 2)
        assertFalse(AppSession.getInstance().hasToken)

        // the deleted account can no longer log in, with the old or the new password
        val login = Robolectric.buildActivity(LoginActivity::class.java, Intent().putExtra("key_allow_skip", true)).setup().get()
        logIn(login, "dario@example.com", "second-pass-2")
        assertFalse(login.isFinishing || AppSession.getInstance().hasToken)
    }

    @Test
    fun aForgottenPasswordIsResetByMail() {
        val login = register("elena@example.com", "elena-pass-1")
        tap(login, R.id.tv_forgot_password)
        Screens.waitForScreen(login) { login.findViewById<View>(R.id.edit_email) != null }
        type(login, R.id.edit_email, " Elena@example.com")
        tap(login, R.id.btn_reset_password)
        val screen = Screens.waitForScreen(login) { it.contains("If elena@example.com has an account") }
        assertTrue(screen, screen.contains("If elena@example.com has an account"))
        // "reset" is the purpose under which the back end keeps the mailed code.
        assertNotNull(backend.backend.lastCode("elena@example.com", "reset"))
    }

    @Test
    fun anUnconfirmedAccountAsksForTheConfirmationMailAgain() {
        val login = register("fabio@example.com", "fabio-pass-1")
        // Keeps the code mailed at registration, so that a resent one can be told apart from it.
        val first = backend.backend.lastCode("fabio@example.com", "confirm")
        // the login of an account not yet confirmed is refused with EA01, and the screen offers the mail again
        logIn(login, "fabio@example.com", "fabio-pass-1")
        assertFalse(login.isFinishing || AppSession.getInstance().hasToken)
        tap(login, R.id.B_RESEND_EMAIL)
        val screen = Screens.waitForScreen(login) { it.contains("If fabio@example.com has an account") }
        assertTrue(screen, screen.contains("If fabio@example.com has an account"))
        // The resend must produce a code that is neither missing nor the first one.
        assertTrue(backend.backend.lastCode("fabio@example.com", "confirm") !in listOf(null, first))

        // once the mailed link is followed, the account logs in
        backend.backend.confirmEmail("fabio@example.com")
        val again = Robolectric.buildActivity(LoginActivity::class.java, Intent().putExtra("key_allow_skip", true)).setup().get()
        logIn(again, "fabio@example.com", "fabio-pass-1")
        assertTrue(again.isFinishing && AppSession.getInstance().hasToken)
    }

    @Test
    fun theUnconfirmedEmailIsChangedToANewOne() {
        signUpAndLogIn("gina@example.com", "gina-pass-1")
        // The controller is kept, not just the activity, so that the screen can be recreated
        // below.
        val screen = Robolectric.buildActivity(EmailVerificationActivity::class.java).setup()
        Screens.waitForScreen(screen.get()) { it.contains("gina@example.com") }
        // the screen keeps its page when it turns
        val verify = screen.recreate().get()
        Screens.waitForScreen(verify) { it.contains("gina@example.com") }
        tap(verify, R.id.changeEmailButton)
        Screens.waitForScreen(verify) { verify.findViewById<View>(R.id.btn_reset_email) != null }
        type(verify, R.id.et_email, "gina.new@example.com")
        // Counted before the tap, so messageShown waits for the dialog that the email change
        // shows.
        val shown = ShadowDialog.getShownDialogs().size
        tap(verify, R.id.btn_reset_email)
        messageShown(verify, shown)
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)?.text.toString()
        assertEquals("A confirmation code was sent to gina.new@example.com.", message)
        // The new address gets a code under the "email" purpose.
        assertNotNull(backend.backend.lastCode("gina.new@example.com", "email"))
    }
}
