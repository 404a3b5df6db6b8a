/*
 * Walks the user through a ViewPager2 onboarding whose last page is index 4, then asks for
 * location permissions and routes to login or the main screen. onCreate wires up the pager, its
 * dots indicator and the next button. A page-change callback is registered in onResume and removed
 * in onPause, and it rewrites the message for each page. The next button on the last page, or skip
 * in the menu, leads to the permission check, and every answer continues to checkLoginAndProceed.
 * That opens LoginActivity with request 700, whose result also opens MainActivity.
 */
package it.fenvivo.generic.activities

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager2.widget.ViewPager2
import biz.zetesis.busfinderdroid.R
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator
import androidx.core.app.ActivityCompat
import unnamed.AnalyticsLogger
import unnamed.AppSession
import androidx.core.content.ContextCompat
import unnamed.Logger
import unnamed.OnboardingPagerAdapter
import unnamed.ViewIds

class OnboardingActivity : AnalyticsLogger(), View.OnClickListener {

    private var pagerAdapter: OnboardingPagerAdapter? = null
    /**
     * Held in a field so the same instance can be unregistered in onPause.
     */
    private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            updateOnboardingMessage(position)
        }
    }

    /**
     * finish() ends onboarding, so Back from the main screen does not come here.
     */
    private fun openMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private fun checkLoginAndProceed() {
        // continue to the main screen if the user has a token or has already seen the login; otherwise show the login
        if (!AppSession.getInstance().hasToken && !AppSession.getInstance().isMandatoryLoginSeen) {
            openLogin(false)
        } else {
            openMainActivity()
        }
    }

    private fun requestLocationPermissions() {
        // Onboarding is marked seen before the check, for both skip and the last page, even if the
        // permissions are later denied.
        AppSession.getInstance().setOnboardingSeen(true)
        // The dialog is skipped only when both permissions are granted; otherwise both are
        // requested with code 123, answered in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // permissions already granted
            checkLoginAndProceed()
        } else {
            // request the permission.
            ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION), 123)
        }
    }

    private fun updateOnboardingMessage(position: Int) {
        val messageText = findViewById<AppCompatTextView>(ViewIds.messageText)
        // Indices 0 to 3 map to messages 1 to 4; index 4 or any higher index gets message 5.
        messageText.text = when (position) {
            0 -> getString(R.string.onboarding_message_1)
            1 -> getString(R.string.onboarding_message_2)
            2 -> getString(R.string.onboarding_message_3)
            3 -> getString(R.string.onboarding_message_4)
            else -> getString(R.string.onboarding_message_5)
        }

    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The main screen opens whatever resultCode the login returns, including a cancelled one.
        when (requestCode) {
            700 -> {
                // back from the login, open the main screen
                openMainActivity()
            }

        }
    }

    fun openLogin(isUnauthorized: Boolean) {
        // Code 700 must match the branch in onActivityResult, which is what moves on from login.
        LoginActivity.startForResult(this, true, 700, isUnauthorized)

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_ahead -> {
                // move to the next page, if there is one
                if (findViewById<ViewPager2>(ViewIds.pager).currentItem < 4) {
                    // For example, on page 3 a tap moves to page 4; a tap on page 4 goes to the
                    // permission step instead.
                    findViewById<ViewPager2>(ViewIds.pager).currentItem++
                } else {
                    // last page: ask for the location permissions
                    requestLocationPermissions()
                }
            }
        }
    }




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_onboarding)

        setSupportActionBar(findViewById(ViewIds.toolbar))
        supportActionBar?.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setDisplayShowCustomEnabled(false)

        if (pagerAdapter == null) {
            pagerAdapter = OnboardingPagerAdapter(supportFragmentManager, lifecycle)
        }

        findViewById<ViewPager2>(ViewIds.pager).adapter = pagerAdapter

        findViewById<DotsIndicator>(ViewIds.dotsIndicator).setViewPager2(findViewById(ViewIds.pager))

        //the continue button
        findViewById<AppCompatButton>(ViewIds.nextButton).setOnClickListener(this)

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_skip, menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.mm_skip -> {
                // go to the next step.
                try {
                    // Logged only when skipping before the last page; a failure here is logged and
                    // does not stop the permission step.
                    if (findViewById<ViewPager2>(ViewIds.pager).currentItem != 4) {
                        // track;
                        logEvent("skip_onboarding")
                    }
                } catch (e: Exception) {
                    Logger.logException(e)
                }

                requestLocationPermissions()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    public override fun onPause() {
        // Pairs with the registration in onResume, so the callback is not added again on each
        // resume.
        findViewById<ViewPager2>(ViewIds.pager).unregisterOnPageChangeCallback(pageChangeListener)
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            // Granted, denied and cancelled answers all continue; for empty arrays all() returns
            // true.
            123 -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.all { e -> e == PackageManager.PERMISSION_GRANTED }) {
                    // complete
                    checkLoginAndProceed()
                } else {
                    checkLoginAndProceed()
                }
                return

            }

            456 -> {
                // check login
                checkLoginAndProceed()
            }

            else -> {
            }
        }

    }


    public override fun onResume() {
        super.onResume()
        findViewById<ViewPager2>(ViewIds.pager).registerOnPageChangeCallback(pageChangeListener)
        logScreenView("onboarding")
    }

    override fun onStart() {
        super.onStart()
        // show the message of the current page
        updateOnboardingMessage(findViewById<ViewPager2>(ViewIds.pager).currentItem)
    }


    companion object {
        val TAG = OnboardingActivity::class.java.simpleName
    }

}
