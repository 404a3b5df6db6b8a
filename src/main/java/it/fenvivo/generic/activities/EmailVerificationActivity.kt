/*
 * Shows the email-not-verified screen first. When that screen asks for action, it pushes the
 * change-email screen on top with true as the second argument. Messages and the reset notice both
 * go to the same app dialog.
 */
package it.fenvivo.generic.activities

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import biz.zetesis.busfinderdroid.R
import unnamed.BaseLocationActivity
import unnamed.ChangeEmailFragment
import unnamed.DialogHelper
import unnamed.EmailNotVerifiedFragment
import unnamed.ViewIds

/** Asks to confirm the account's email before going on; the confirmation link is sent from here. */
class EmailVerificationActivity : BaseLocationActivity(), EmailNotVerifiedFragment.Listener, ChangeEmailFragment.OnFragmentInteractionListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news)
        // Only on a fresh start. After recreation the fragment manager restores the shown
        // fragment, and adding it again would show a second one.
        if (savedInstanceState == null) showFragment(EmailNotVerifiedFragment.newInstance(), false)
    }

    override fun getFragmentContainerId(): Int = R.id.fragment_container

    override fun getToolbar(): Toolbar = findViewById(ViewIds.toolbar)

    override fun hasBackNavigation(): Boolean = true

    override fun onMessage(message: String) {
        DialogHelper.showAppMessageText(this, message)
    }

    override fun onActionRequested() {
        showFragment(ChangeEmailFragment.newInstance(), true)
    }

    override fun onPasswordResetSent(msg: String) = onMessage(msg)
}
