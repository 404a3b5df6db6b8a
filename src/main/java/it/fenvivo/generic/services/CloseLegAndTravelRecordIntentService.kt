/*
 * Sends the requests that close a user activity and a travel record as background work. enqueue
 * puts up to two ids into an intent, and onHandleIntent runs one request for each id it finds.
 * Each request's execute is called directly on the work thread, and its result is ignored.
 */
package it.fenvivo.generic.services

import android.content.Context
import android.content.Intent
import unnamed.TravelRecordRequest
import unnamed.UserActivityRequest
import unnamed.WorkIntentService

class CloseLegAndTravelRecordIntentService : WorkIntentService() {

    public override fun onHandleIntent(intent: Intent) {
        val travelRecordId = intent.getStringExtra(KEY_TRAVEL_RECORD_ID)
        val activityId = intent.getStringExtra(KEY_USER_ACTIVITY_ID)
        // The user activity request always runs before the travel record request and passes an
        // empty string as its second argument.
        if (activityId != null)
            UserActivityRequest(activityId, "", this).execute()
        if (travelRecordId != null) {
            TravelRecordRequest(this, travelRecordId).execute()
        }
    }

    companion object {

        const val TAG = "CloseLegAndTravelRecordIntentService"

        private const val KEY_TRAVEL_RECORD_ID = "key_travel_record_id"
        private const val KEY_USER_ACTIVITY_ID = "key_user_activity_id"

        /**
         * A null or empty id is left out of the intent, so its request is skipped. If both ids are
         * missing, the job still runs but sends nothing.
         */
        fun enqueue(ctx:Context, travelRecordId: String?, userActivityId: String?) {
            val intent = Intent(ctx, CloseLegAndTravelRecordIntentService::class.java)
            if (travelRecordId != null && travelRecordId.isNotEmpty())
                intent.putExtra(KEY_TRAVEL_RECORD_ID, travelRecordId)
            if (userActivityId != null && userActivityId.isNotEmpty())
                intent.putExtra(KEY_USER_ACTIVITY_ID, userActivityId)
            enqueueWork(ctx, CloseLegAndTravelRecordIntentService::class.java, 2, intent)
        }
    }
}
