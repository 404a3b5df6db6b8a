/*
 * Lets the user pick a place by typing into a search field shown in the action bar, and returns
 * the chosen SearchResult as JSON under the "result" extra. Saved results from the ObjectBox box
 * seed the list. Keystrokes are debounced through one Handler token: beforeTextChanged schedules
 * the progress bar and afterTextChanged schedules the adapter search. Picking a result without
 * full coordinates resolves them through a Teseo place request or the places client geocode,
 * stores the result, then finishes. The text watcher and dataObserver are attached in onResume and
 * detached in onPause.
 */
package it.fenvivo.generic.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import biz.zetesis.busfinderdroid.R

import it.fenvivo.generic.MyApplication
import it.fenvivo.generic.model.planner.SearchResult
import it.fenvivo.generic.rest.response.infomobile.TeseoPlaceResponse
import it.fenvivo.generic.utils.GsonWrapper
import it.fenvivo.generic.views.NpaLinearLayoutManager

import kotlin.concurrent.thread

import unnamed.AnalyticsLogger
import unnamed.placesClient
import unnamed.TeseoPlaceRequest
import unnamed.JsonUtils
import io.objectbox.Box
import unnamed.DialogHelper
import unnamed.NetworkStatusChecker
import unnamed.AppSession
import unnamed.ViewIds
import unnamed.PlacesAdapter
import unnamed.GeocodeRequest
import unnamed.GeocodeResponse

class PlacesAutocompleteActivity : AnalyticsLogger(), TextWatcher, PlacesAdapter.PlacesAdapterListener{
    /**
     * Shared token for every delayed callback posted here, so one removeCallbacksAndMessages
     * cancels a pending progress-bar show and a pending filter together.
     */
    private val callbackToken = 111
    /**
     * Set once in onCreate; while true, afterTextChanged ignores typing, so only the IME search
     * action can run a search.
     */
    var isOffline: Boolean = false
    lateinit var adapter: PlacesAdapter
    lateinit var etPlaceInput: AppCompatEditText
    /**
     * Null when MyApplication has no box store; every read and put is guarded, so results are then
     * neither loaded nor saved.
     */
    var searchResultBox: Box<SearchResult>?=null
    private val results = ArrayList<SearchResult>()
    /**
     * Created during construction on the main thread, so posted callbacks run on the UI thread.
     */
    private val handler = Handler()
    var showSelectOnMap = true
    var showYourLocation = true
    lateinit var clearMenuItem: MenuItem

    /**
     * While there is no connection, each adapter data change shows a toast with the count of
     * search results.
     */
    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            if(!NetworkStatusChecker.isConnected(applicationContext)) {
                var count = adapter.getSearchResultCount()
                Toast.makeText(
                    this@PlacesAutocompleteActivity,
                    resources.getQuantityString(R.plurals.n_results_found,count,count),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    private fun hideProgressBar() {
        findViewById<ContentLoadingProgressBar>(ViewIds.progressBar).hide()
    }

    private fun showProgressBar() {
        findViewById<ContentLoadingProgressBar>(ViewIds.progressBar).show()
    }

    /**
     * Runs 1.5 s after the last keystroke; the observer registered here hides the progress bar on
     * each later adapter data change.
     */
    private fun filterPlaces(text: Editable) {
        adapter.search(text)
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                runOnUiThread {
                    hideProgressBar()
                }
            }
        })
    }

    /**
     * The IME search key searches with trimmed text at once, skipping the debounce; returning true
     * consumes the action.
     */
    private fun onEditorSearch(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            val term = view.text.trim()
            adapter.search(term)
            return true
        }
        return false
    }

    /**
     * Geocode callback: a null response or missing position leaves the activity open without a
     * result.
     */
    private fun applyLocation(result: SearchResult, response: GeocodeResponse?) {
        if (response?.result?.position == null) return
        result.setPosition(response?.result?.position)
        result.setViewport(response?.result?.viewport)
        searchResultBox?.let { it.put(result) }
        finishWithResult(result)
    }

    /**
     * Skips lookup when a position exists and there is either no placeId or already a viewport;
     * for example position set, placeId present, viewport null still triggers a lookup.
     */
    override fun onResultSelected(result: SearchResult) {
        if(result.getPosition()!=null && (result.placeId.isNullOrEmpty() || result.getViewport()!=null)){
            searchResultBox?.let { it.put(result) }
            finishWithResult(result)
            return
        }
        // Teseo lookup runs on a worker thread; a null or unsuccessful response leaves the
        // activity open.
        if (AppSession.getInstance().usesGsPlaces()){
            thread {
                val response = TeseoPlaceRequest(this.applicationContext,result.placeId?:"").execute()
                response?.let {
                    if (it.isSuccess){
                        val place = (it as TeseoPlaceResponse).data!!
                        result.setViewport(place.geometry!!.viewport!!.toLatLngBounds()!!)
                        result.setPosition(place.geometry!!.location!!.toLatLng()!!)
                        searchResultBox?.let { it.put(result) }
                        finishWithResult(result)
                    }

                }

            }
        } else {
            // Geocode path requires a non-null placeId.
            val request = GeocodeRequest(result.placeId!!)
            placesClient.geocode(request){response -> applyLocation(result, response)}
        }
    }

    /**
     * Marks the result as set, serializes it into the "result" extra with RESULT_OK, and closes
     * the screen.
     */
    private fun finishWithResult(result: SearchResult) {
        result.isSet = true
        val intent = Intent()
        intent.putExtra("result",JsonUtils.toJson(result))
        setResult(RESULT_OK,intent)
        finish()
    }

    /**
     * The returned "result" JSON is parsed and stored, then the child's result code and data are
     * forwarded unchanged, so callers get map picks in the same format; the request code is not
     * checked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        data?.let {
            val result = it.getStringExtra("result")
            val searchResult = GsonWrapper.getInstance().fromJson(result,SearchResult::class.java)
            searchResultBox?.let { it.put(searchResult) }
        }
        setResult(resultCode,data)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_places_autocomplete)
        val toolbar = findViewById<View>(ViewIds.toolbar) as? Toolbar
        setSupportActionBar(toolbar)
        intent?.let {
            showSelectOnMap = it.getBooleanExtra("key_show_select_on_map", true)
            showYourLocation = it.getBooleanExtra("key_show_your_location", true)
        }

        searchResultBox = MyApplication.getBoxStore()?.boxFor(SearchResult::class.java)
        // Stored results are sorted by SearchResult's own ordering, descending.
        searchResultBox?.let { results.addAll(it.all); results.sortDescending() }
        val layoutManager = NpaLinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = layoutManager
        // Inflated without a parent, so layout params are set explicitly on the next line.
        etPlaceInput = LayoutInflater.from(this).inflate(R.layout.et_find_custom_view, null) as AppCompatEditText
        etPlaceInput.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        etPlaceInput.setOnEditorActionListener { v, actionId, event -> onEditorSearch(v, actionId, event) }
        // The first call clears only the title flag; the second replaces all display options with
        // the custom-view flag alone.
        supportActionBar?.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE)
        supportActionBar?.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        // The search field replaces the action bar title
        supportActionBar?.setCustomView(etPlaceInput)
        adapter = PlacesAdapter(this, showSelectOnMap, showYourLocation, results, this)
        // Connectivity is checked only here, so it is not updated while the screen stays open.
        isOffline = !NetworkStatusChecker.isConnected(this)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.clear()
        menuInflater.inflate(R.menu.menu_clear, menu)
        // onTextChanged reads this item, so the menu must exist before text changes.
        clearMenuItem = menu!!.findItem(R.id.mm_clear)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.mm_clear -> {
                // Clearing the text passes through afterTextChanged with length 0, which cancels
                // pending callbacks and resets the list.
                etPlaceInput.setText("")
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Example: typing "ro" quickly: the second keystroke's beforeTextChanged cancels the first
     * filter, so only one filter runs, 1.5 s after "o".
     */
    override fun afterTextChanged(s: Editable?) {
        if(s==null)
            return
        if (isOffline) {
            return
        }
        // Empty text cancels pending callbacks and searches immediately, hiding the progress bar.
        if (s.length == 0) {
            handler.removeCallbacksAndMessages(callbackToken)
            adapter.search(s)
            runOnUiThread {
                hideProgressBar()
            }
        } else {
            // Filter only once typing has paused
            handler.postAtTime({
                filterPlaces(s)
            }, callbackToken, SystemClock.uptimeMillis() + 1500)
        }

    }

    /**
     * Cancels both pending callbacks first, then shows the progress bar only if another keystroke
     * does not arrive within 0.5 s.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        handler.removeCallbacksAndMessages(callbackToken)
        handler.postAtTime({
            showProgressBar()
        }, callbackToken, SystemClock.uptimeMillis() + 500)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // The clear action is visible only while the field is non-empty.
        clearMenuItem.isVisible = s!=null && s.length>0
    }

    override fun onPause() {
        etPlaceInput.removeTextChangedListener(this)
        adapter.unregisterAdapterDataObserver(dataObserver)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        etPlaceInput.addTextChangedListener(this)
        // The adapter is reattached to the RecyclerView on every resume.
        findViewById<RecyclerView>(ViewIds.recyclerView).adapter=adapter
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        adapter.registerAdapterDataObserver(dataObserver)
        DialogHelper.setAccessibleTitleRes(this, R.string.select_position)
        logScreenView("scegli posizione testuale")
    }

    companion object {
        /**
         * Both flags default to true in onCreate when the extras are missing.
         */
        fun createIntent(ctx: Context, showSelectOnMap: Boolean, showYourPosition: Boolean): Intent {
            val intent = Intent(ctx, PlacesAutocompleteActivity::class.java)
            intent.putExtra("key_show_select_on_map", showSelectOnMap)
            intent.putExtra("key_show_your_location", showYourPosition)
            return intent
        }

        /**
         * Request code 121; the result arrives with the "result" JSON extra.
         */
        fun startForResult(ctx: Context, caller: Fragment, showSelectOnMap: Boolean, showYourPosition: Boolean) {
            caller.startActivityForResult(createIntent(ctx,showSelectOnMap,showYourPosition), 121)
        }
    }

    override fun onSelectYourPosition() {
        // Current position finishes at once, with no lookup and no storing.
        finishWithResult(SearchResult.createMyPosition())
    }

    override fun onSearchOnMap() {
        // The map picker's answer is handled and forwarded by onActivityResult.
        startActivityForResult(Intent(this, SelectOnMapActivity::class.java), 121)
    }
}
