/*
 * Runs the login flow as a series of fragments in one container and reports the outcome to the
 * caller as an activity result. The fragments call back through the listener interfaces, and each
 * callback chooses the next fragment to show. allowSkip and unauthorized are read once from the
 * extras that start or startForResult put on the intent. Only onLoginCompleted sets RESULT_OK;
 * skipping, or pressing back with an empty back stack, sets RESULT_CANCELED.
 */
package it.fenvivo.generic.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import biz.zetesis.busfinderdroid.R
import java.util.LinkedHashMap
import unnamed.AppSession
import unnamed.BaseLocationActivity
import unnamed.DialogHelper
import unnamed.LoginFragment
import unnamed.RegisterFragment
import unnamed.ResendConfirmationFragment
import unnamed.SuccessFragment
import unnamed.ViewIds
import unnamed.ForgotPasswordFragment as WelcomeFragment

class LoginActivity : BaseLocationActivity(), RegisterFragment.RegisterListener, LoginFragment.LoginListener, WelcomeFragment.OnFragmentInteractionListener,
    ResendConfirmationFragment.OnResendListener {

    private var allowSkip: Boolean = false
    private var unauthorized: Boolean = false

    // Views already looked up, by id
    private val viewCache = LinkedHashMap<Int, View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        supportActionBar?.run {
            // The mask limits the change to the show-title flag, which is cleared; other display
            // options keep their values.
            setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE)
        }

        // A missing extra and a null intent both give false.
        allowSkip = intent?.getBooleanExtra("key_allow_skip", false) ?: false
        unauthorized = intent?.getBooleanExtra("key_unauthorized", false) ?: false
        showFragment(LoginFragment.newInstance(allowSkip), false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getFragmentContainerId(): Int {
        return R.id.fragment_container
    }

    override fun getToolbar(): Toolbar? {
        return findCachedView(ViewIds.toolbar) as Toolbar?
    }

    override fun isHomeEnabled(): Boolean {
        // The home button is enabled only while the back stack has entries.
        return supportFragmentManager.backStackEntryCount > 0
    }

    override fun onPostResume() {
        super.onPostResume()
        updateActionBar()
        // The dialog is shown on every post-resume while unauthorized is set, not only the first
        // time.
        if (unauthorized && !isFinishing) {
            DialogHelper.showAppMessage(this, R.string.disconnected_cause_other_device_connection, false)
        }
    }

    override fun onStart() {
        super.onStart()
        // The flag is recorded on every start, before the user has logged in or skipped.
        AppSession.getInstance().setMandatoryLoginSeen()
    }

    override fun showMessage(message: String) {
        showFragment(
            SuccessFragment.newInstance(
                "tag.pop_back",
                message
            ),
            false
        )
    }

    override fun onSkipRequested() {
        setResult(RESULT_CANCELED)
        finish()
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // With entries on the back stack, back is handled by the superclass. With an empty stack,
        // it ends the activity as cancelled instead.
        if (supportFragmentManager.backStackEntryCount > 0) {
            super.onBackPressed()
        } else {
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    override fun onLoginCompleted() {
        setResult(RESULT_OK)
        finish()
    }

    override fun onCreateAccountRequested() {
        showFragment(RegisterFragment.newInstance(allowSkip), false)
    }

    override fun onAlreadyRegistered() {
        showFragment(LoginFragment.newInstance(allowSkip), false)
    }

    /**
     * The login fragment is shown first, then the SuccessFragment with tag.pop_back, with true
     * passed to showFragment.
     */
    override fun onRegistrationSuccess(message: String) {
        showFragment(LoginFragment.newInstance(allowSkip), false)
        showFragment(
            SuccessFragment.newInstance(
                "tag.pop_back",
                message
            ),
            true
        )
    }

    override fun onVerificationRequired(email: String) {
        // The boolean argument and the tag are passed to showFragment; the tag names the fragment
        // being left.
        showFragment(ResendConfirmationFragment.newInstance(email), true, "LoginFragment")
    }

    override fun onMessageReceived(message: String) {
        showFragment(
            SuccessFragment.newInstance("tag.pop_entire_stack", message),
            true,
            "ForgotPasswordFragment"
        )
    }

    override fun onForgotPasswordRequested() {
        showFragment(WelcomeFragment.newInstance(), true, "LoginFragment")
    }

    /**
     * Caches each found view for the activity's lifetime; a null result is not cached, so the view
     * is looked up again next time.
     */
    fun findCachedView(id: Int): View? {
        viewCache[id]?.let { return it }
        val found = findViewById<View>(id) ?: return null
        viewCache[id] = found
        return found
    }

    companion object {
        /**
         * Started this way, the caller gets no result back.
         */
        fun start(ctx: Context, allowSkip: Boolean, unauthorized: Boolean) {
            val intent = Intent(ctx, LoginActivity::class.java)
            intent.putExtra("key_allow_skip", allowSkip)
            intent.putExtra("key_unauthorized", unauthorized)
            ctx.startActivity(intent)
        }

        /**
         * unauthorized defaults to false; the outcome comes back to the caller under requestCode.
         */
        fun startForResult(activity: Activity, allowSkip: Boolean, requestCode: Int, unauthorized: Boolean = false) {
            val intent = Intent(activity, LoginActivity::class.java)
            intent.putExtra("key_allow_skip", allowSkip)
            intent.putExtra("key_unauthorized", unauthorized)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
