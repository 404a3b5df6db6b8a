/*
 * Opens the crowd-report screen for an itinerary. The launchers pack the itinerary and its start
 * and end as JSON strings, plus the departure time and an optional itinerary id. onCreate checks
 * the required extras and passes them to SignalCrowdFragment. When the report is submitted, a
 * SuccessFragment replaces it. The extra keys are private constants shared by the launchers and
 * onCreate.
 */
package it.fenvivo.generic.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.Toolbar

import biz.zetesis.busfinderdroid.R

import it.fenvivo.generic.model.planner.SearchResult

import java.util.Calendar

import unnamed.AppInteractionListener
import unnamed.Itinerary
import unnamed.JsonUtils
import unnamed.SignalCrowdFragment
import unnamed.SuccessFragment
import unnamed.hasAllExtras

class SignalCrowdActivity : AppInteractionListener(), SignalCrowdFragment.SignalCrowdListener {

    /**
     * Called by SignalCrowdFragment once a report is sent. The success screen is tagged
     * "tag.finish" and shows a single continue button.
     */
    override fun onSignalCrowdSubmitted() {
        // show success fragment
        goToFragment(SuccessFragment.newInstance("tag.finish",
                        getString(R.string.trip_reported_will_receive_notification),
                        firstButtonText = getString(R.string.continua)), true, "SignalCrowdFragment")
    }

    companion object {

        /**
         * Fire-and-forget launcher: it builds the same intent as startActivityForResult, but no
         * result comes back to the caller.
         */
        fun startActivity(ctx: Context, itinerary: Itinerary, start: SearchResult, end: SearchResult, departureTime: Calendar, itineraryIdToUpdate: String? = null) {
            val i = Intent(ctx, SignalCrowdActivity::class.java)
            i.putExtra(EXTRA_ITINERARY, JsonUtils.toJson(itinerary))
            i.putExtra(EXTRA_START, JsonUtils.toJson(start))
            i.putExtra(EXTRA_END, JsonUtils.toJson(end))
            i.putExtra(EXTRA_DEPARTURE_TIME, departureTime)
            // A null or empty id is not added, so onCreate passes null to the fragment in both
            // cases.
            if (itineraryIdToUpdate?.isNotEmpty() == true)
                i.putExtra(EXTRA_ITINERARY_ID_TO_UPDATE, itineraryIdToUpdate)
            ctx.startActivity(i)
        }

        /**
         * Same extras as startActivity, but launched from an AppInteractionListener so its result
         * arrives with requestCode.
         */
        fun startActivityForResult(activity: AppInteractionListener,
                                   requestCode: Int,
                                   itinerary: Itinerary,
                                   start: SearchResult,
                                   end: SearchResult,
                                   departureTime: Calendar,
                                   itineraryIdToUpdate: String? = null) {
            val i = Intent(activity, SignalCrowdActivity::class.java)
            i.putExtra(EXTRA_ITINERARY, JsonUtils.toJson(itinerary))
            i.putExtra(EXTRA_START, JsonUtils.toJson(start))
            i.putExtra(EXTRA_END, JsonUtils.toJson(end))
            i.putExtra(EXTRA_DEPARTURE_TIME, departureTime)
            if (itineraryIdToUpdate?.isNotEmpty() == true) {
                i.putExtra(EXTRA_ITINERARY_ID_TO_UPDATE, itineraryIdToUpdate)
            }
            activity.startActivityForResult(i, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_signal_crowd)

        // check required extras
        val intent = intent
        // Only the itinerary id is optional; if any other extra is missing, the activity fails at
        // creation with a RuntimeException.
        if (intent == null || !intent.hasAllExtras(EXTRA_END, EXTRA_ITINERARY, EXTRA_START, EXTRA_DEPARTURE_TIME)) {
            throw RuntimeException("Missing parameters!!")
        }
        val route = intent.getStringExtra(EXTRA_ITINERARY)!!
        val start = intent.getStringExtra(EXTRA_START)!!
        val end = intent.getStringExtra(EXTRA_END)!!
        // Stored as a Serializable by the launchers, so it is cast back to Calendar here.
        val departureTime = intent.getSerializableExtra(EXTRA_DEPARTURE_TIME) as Calendar

        goToFragment(SignalCrowdFragment.createInstance(route,
                start, end, departureTime, intent.getStringExtra(EXTRA_ITINERARY_ID_TO_UPDATE)), false)
    }

    override fun onResume() {
        super.onResume()
        // setting the title to empty
        supportActionBar?.title = ""
    }

    override fun getToolbar(): Toolbar? {
        return findViewById(R.id.toolbar)
    }

    override fun showsHomeButton(): Boolean = true

    fun hasNavigationIcon() = true

    override fun getActionBarIconRes(): Int? = R.drawable.ic_close_primary_24px

    override fun getFragmentContainerId() = R.id.fragment_container
}


/**
 * Private to this file, so intents for this activity can only be built through the two companion
 * launchers.
 */
private const val EXTRA_ITINERARY = "extra.itinerary"
private const val EXTRA_START = "extra.start"
private const val EXTRA_END = "extra.end"
private const val EXTRA_DEPARTURE_TIME = "extra.departure_time"
private const val EXTRA_ITINERARY_ID_TO_UPDATE = "extra.itinerary_id_to_update"
