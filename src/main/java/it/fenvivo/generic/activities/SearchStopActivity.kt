/*
 * Lets the user pick a stop by typing part of its name, and returns the chosen stop to the caller
 * as JSON. A text field in the action bar drives the TextWatcher methods, which debounce the input
 * and run the search on a private HandlerThread. The results then come back to the UI thread and
 * go to the list adapter, which starts with the saved recent stops. Picking a stop returns
 * RESULT_OK and updates the recent stops on a background executor.
 */
package it.fenvivo.generic.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import biz.zetesis.busfinderdroid.R
import it.fenvivo.generic.rest.response.smarticket.SearchStopsByPlaceResponse
import it.fenvivo.generic.utils.GsonWrapper
import it.fenvivo.generic.views.NpaLinearLayoutManager
import unnamed.AnalyticsLogger
import unnamed.AppSession
import unnamed.ExecutorHolder
import unnamed.SearchStopsByPlaceRequest
import unnamed.Stop2
import unnamed.StopSuggestionsAdapter
import unnamed.ViewIds

class SearchStopActivity : AnalyticsLogger(), TextWatcher, StopSuggestionsAdapter.OnStopSelectedListener {

    private lateinit var etStopInput: AppCompatEditText
    private lateinit var stopsSuggestionsAdapter: StopSuggestionsAdapter
    private lateinit var clearMenuItem: MenuItem
    private lateinit var handler: Handler
    /**
     * Tags every delayed search post, so that beforeTextChanged can drop the ones still pending.
     */
    private val handlerToken = 111
    private val handlerThread = HandlerThread("HandlerThread")

    override fun afterTextChanged(editable: Editable?) {

        if (editable != null) {

            val tmp = editable.length

            // Under three characters no search runs and the adapter gets null; deleting "Roma"
            // down to "Ro", for example, takes this branch.
            if (tmp < 3) {
                stopsSuggestionsAdapter.setStops(null)
            } else {

                // Search one second after the last change; earlier pending searches are dropped in beforeTextChanged
                handler.postAtTime({ searchStopsInBackground(editable) }, handlerToken, SystemClock.uptimeMillis() + 1000)
            }
        }
    }

    /**
     * Runs on the handler thread. execute() blocks, so the progress bar is shown first and the
     * results are posted back to the UI thread. The Editable is the field's live text, so the
     * query is whatever is typed when this runs. A missing or failed response passes null to the
     * adapter.
     */
    private fun searchStopsInBackground(editable: Editable) {

        runOnUiThread { showProgress() }

        val request = SearchStopsByPlaceRequest(editable, applicationContext)
        val response = request.execute()

        var stops: ArrayList<Stop2>? = null

        response?.apply {

            if (isSuccess) {
                stops = (this as SearchStopsByPlaceResponse).stops!!
            }
        }

        runOnUiThread {

            applyStopResults(stops)
        }

    }


    /**
     * Each keystroke cancels the search scheduled after the previous change, so a request goes out
     * only after a full second without edits.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        handler.removeCallbacksAndMessages(handlerToken)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_stop)

        setSupportActionBar(findViewById<View>(ViewIds.toolbar) as? Toolbar)

        val layoutManager: LinearLayoutManager = NpaLinearLayoutManager(this)
        layoutManager.setOrientation(RecyclerView.VERTICAL)
        findViewById<RecyclerView>(ViewIds.stopsList).layoutManager = layoutManager

        etStopInput = AppCompatEditText(this)
        etStopInput.setHint(R.string.find_whitespace)
        etStopInput.setBackgroundColor(Color.TRANSPARENT)
        etStopInput.setSingleLine()
        etStopInput.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        supportActionBar?.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE)
        supportActionBar?.setDisplayOptions(16)
        supportActionBar?.customView = etStopInput

        // The thread must be started before its looper is read for the Handler.
        handlerThread.start()
        handler = Handler(handlerThread.looper)

        val recentStops = AppSession.getInstance().recentStops
        // Recent stops are shown in Stop2's descending order, the same order recordRecentStop
        // sorts by before it trims.
        recentStops.sortDescending()
        stopsSuggestionsAdapter = StopSuggestionsAdapter(this, recentStops, null, this)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.clear()
        menuInflater.inflate(R.menu.menu_clear, menu)
        // clearMenuItem is set here and read in onTextChanged, so the menu must exist before the
        // text changes.
        clearMenuItem = menu!!.findItem(R.id.mm_clear)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == android.R.id.home) {
            onBackPressed()
        } else if (itemId == R.id.mm_clear) {
            // Clearing goes through the watcher: the length drops under three and the list is
            // cleared.
            etStopInput.setText("")
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        // The watcher is attached only while the screen is resumed, so no search is scheduled
        // while it is paused.
        etStopInput.removeTextChangedListener(this)
        super.onPause()
    }

    override fun onDestroy() {
        handlerThread.quit()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        etStopInput.addTextChangedListener(this)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<RecyclerView>(ViewIds.stopsList).adapter = stopsSuggestionsAdapter

    }

    override fun onTextChanged(c: CharSequence?, start: Int, before: Int, count: Int) {

        clearMenuItem.isVisible = c != null && c.isNotEmpty()
    }

    private fun showProgress() {

        findViewById<ContentLoadingProgressBar>(ViewIds.progressBar).show()
    }

    private fun applyStopResults(stops: ArrayList<Stop2>?) {


        stopsSuggestionsAdapter.setStops(stops)


        findViewById<ContentLoadingProgressBar>(ViewIds.progressBar).hide()
    }

    override fun onStopSelected(stop: Stop2) {

        val i = Intent()

        // The stop goes back as a JSON string under "stop".
        val json = GsonWrapper.getInstance().toJson(stop)
        i.putExtra("stop", json)

        // The recent stops are saved on the shared executor, so the save may still run after
        // finish().
        ExecutorHolder.getOrCreateExecutor().submit {
            recordRecentStop(stop)
        }

        setResult(Activity.RESULT_OK, i)
        finish()

    }

    /**
     * Keeps at most five recent stops. A stop already present (by equals) only gets a fresh
     * timestamp. A new stop is stamped and appended. If that makes six, the list is sorted
     * descending and index 5, the last after sorting, is removed. For example, five saved stops
     * plus one new one give six, and the lowest-ranked stop is dropped before saving.
     */
    private fun recordRecentStop(newstop: Stop2) {

        val currentStops = AppSession.getInstance().recentStops
        val tmp = currentStops

        var found: Int = tmp.indexOf(newstop)

        if (found != -1) {
            tmp[found].setTimestamp(System.currentTimeMillis())
            AppSession.getInstance().saveRecentStops(tmp)
        } else {

            val numMaxSavedStops = 5

            newstop.setTimestamp(System.currentTimeMillis())
            tmp.add(newstop)

            if (tmp.size > numMaxSavedStops) {
                tmp.sortDescending()
                tmp.removeAt(numMaxSavedStops)
            }
            AppSession.getInstance().saveRecentStops(tmp)
        }
    }

    companion object {

        val TAG: String = SearchStopActivity::class.java.simpleName
    }
}
