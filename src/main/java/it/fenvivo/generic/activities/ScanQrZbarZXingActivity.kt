/*
 * Runs a full-screen QR scan and returns the decoded text to the caller as an activity result.
 * Callers launch it through the companion helpers, which can pass a hint that onCreate shows on
 * screen. onResume registers the activity as the scanner view's result handler and starts the
 * camera, and onPause stops it, so the camera runs only while the screen is in front. A scan ends
 * with RESULT_OK and the text under "extra_qr". A device without a camera ends with
 * RESULT_CANCELED.
 */
package it.fenvivo.generic.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.scanner.MyZBarZXingScannerView
import unnamed.AnalyticsLogger
import unnamed.DialogHelper
import androidx.core.content.ContextCompat
import unnamed.Logger
import unnamed.ViewIds

class ScanQrZbarZXingActivity : AnalyticsLogger(), MyZBarZXingScannerView.MyZBarZXingResultHandler, View.OnClickListener {

    /**
     * Locks on the activity, the same lock handleResult takes, so a cancel and a scan result
     * cannot interleave their setResult and finish calls.
     */
    fun cancelAndFinish() {
        synchronized(this) {
            setResult(Activity.RESULT_CANCELED, Intent())
            finish()
        }
    }

    /**
     * Only checks whether the device declares the rear-facing camera feature; it does not open the
     * camera.
     */
    fun hasCamera(): Boolean {
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
    }

    /**
     * ZBAR/ZXING
     */
    override fun handleResult(scanResult: String?) {

                // A null scan result is returned as an empty string, so a caller reading
                // "extra_qr" never gets null from here.
                synchronized(this@ScanQrZbarZXingActivity) {
                    val firstResultIntent = Intent()
                    firstResultIntent.putExtra("extra_qr", scanResult ?: "")
                    setResult(Activity.RESULT_OK, firstResultIntent)
                    finish()
                }

    }

    /**
     * END OF ZBAR ZXING
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_scan_qr_zbar_zxing)

        val hint = intent.getStringExtra("extra.hint")
        if(hint != null){
            findViewById<TextView>(ViewIds.hintText).text = hint
        }


        val versionRequestHint = findViewById<AppCompatTextView>(ViewIds.cameraOffHint)
        versionRequestHint?.setCompoundDrawablesWithIntrinsicBounds(
            null,
            ContextCompat.getDrawable(this, R.drawable.ic_camera_off_white_24px),
            null,
            null
        )

        val flashCb = findViewById<AppCompatCheckBox>(ViewIds.flashlightCheckBox)
        flashCb.setButtonDrawable(ContextCompat.getDrawable(this, R.drawable.ic_flash_selector))

        // Without a camera the screen closes at once, and the flash and back-button listeners
        // below are never attached.
        if (!hasCamera()) {
            cancelAndFinish()
        } else {
            val cameraZxing = findViewById<MyZBarZXingScannerView>(ViewIds.scannerView)
            /**
             * ZXING camera
             */
            cameraZxing.setLaserEnabled(false)
            cameraZxing.setMaskColor(0)
            cameraZxing.setBorderColor(0)

            // The flash toggle is shown only when the device reports a flash; otherwise it is
            // hidden and gets no click listener.
            if (applicationContext.packageManager
                    .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
            ) {

                flashCb.visibility = View.VISIBLE

                // The description names the action a tap will perform, so it starts as "enable",
                // and onClick swaps it after each toggle.
                flashCb.contentDescription = getString(R.string.enable_flash)
                flashCb.setOnClickListener(this)

            } else {

                Logger.log("7Mx", "device doesn't support flash")
                flashCb.visibility = View.GONE
            }

            findViewById<AppCompatImageButton>(ViewIds.backButton).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> onBackPressed()
            // The checkbox has already flipped when this listener runs, so isChecked is the state
            // the user just chose, and it is passed straight to the scanner.
            R.id.btn_flashlight -> {
                val flashOn = findViewById<AppCompatCheckBox>(ViewIds.flashlightCheckBox).isChecked
                findViewById<MyZBarZXingScannerView>(ViewIds.scannerView).setFlash(flashOn)

                if (DialogHelper.isTalkBackEnabled(this)) {

                    if (flashOn) {
                        Toast.makeText(this, R.string.flash_enabled, Toast.LENGTH_SHORT).show()

                        findViewById<AppCompatCheckBox>(ViewIds.flashlightCheckBox).contentDescription =
                            getString(R.string.disable_flash)

                    } else {
                        Toast.makeText(this, R.string.flash_disabled, Toast.LENGTH_SHORT).show()

                        findViewById<AppCompatCheckBox>(ViewIds.flashlightCheckBox).contentDescription =
                            getString(R.string.enable_flash)
                    }
                }
            }
        }
    }

    override fun onPause() {
        // The camera is stopped before super.onPause, and onResume starts it again.
        findViewById<MyZBarZXingScannerView>(ViewIds.scannerView)?.stopCamera()

        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        val cameraZxing = findViewById<MyZBarZXingScannerView>(ViewIds.scannerView)

        cameraZxing?.apply {

            setResultHandler(this@ScanQrZbarZXingActivity) // Register ourselves as a handler for scan results.

            // Each resume restarts the camera with the flash forced off and autofocus on.
            startCamera(-1)
            setFlash(false)
            setAutoFocus(true)
        }
        logScreenView("scansiona qr")
    }

    override fun onStart() {
        super.onStart()
        if (DialogHelper.isTalkBackEnabled(this)) {
            Toast.makeText(this, R.string.hint_scan_qr_code, Toast.LENGTH_SHORT)
                .show()
        }
    }


    companion object {

        /**
         * Both helpers start the scanner for a result with the given request code and add the hint
         * extra only when it is non-null.
         */
        fun startFromFragment(ctx: Context, f: Fragment, requestCode: Int, hint: String? = null) {
            val i = Intent(ctx, ScanQrZbarZXingActivity::class.java)
            if(null != hint){
                i.putExtra("extra.hint", hint)
            }
            f.startActivityForResult(i, requestCode)
        }

        fun startFromActivity(activity: AppCompatActivity, requestCode: Int, hint: String?) {
            val i = Intent(activity, ScanQrZbarZXingActivity::class.java)
            if(null != hint){
                i.putExtra("extra.hint", hint)
            }
            activity.startActivityForResult(i, requestCode)
        }
    }
}
