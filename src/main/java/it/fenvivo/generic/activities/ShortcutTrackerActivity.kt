/*
 * Hosts only the tracker home dialog: it is opened on create, and the activity finishes when that
 * dialog is dismissed. Below Android O, the screen is locked to portrait.
 */
package it.fenvivo.generic.activities

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle

import androidx.appcompat.widget.Toolbar

import biz.zetesis.busfinderdroid.R

import unnamed.AppInteractionListener

class ShortcutTrackerActivity : AppInteractionListener() {
    override fun onDialogDismissed(fragmentTag: String) {
        // Other dismissed dialogs leave the activity open.
        if (fragmentTag == "TrackerHomeDialogFragment")
            finish()
    }

    override fun showsHomeButton() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shortcut_tracker)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        showTrackerHomeDialog()
    }

    override fun getToolbar(): Toolbar? =
            null

    override fun getFragmentContainerId(): Int =
            0
}
