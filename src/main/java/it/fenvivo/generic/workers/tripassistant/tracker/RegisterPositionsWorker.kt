/*
 * Sends a batch of recorded positions for a travel record to the server. It reads travelRecordId
 * and a JSON "data" list of LocationSample from its input. If either is missing or empty it fails
 * at once; otherwise it runs a PositionRegistrationRequest synchronously on the worker thread.
 */
package it.fenvivo.generic.workers.tripassistant.tracker

import android.content.Context
import android.util.Log
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import unnamed.JsonUtils
import unnamed.LocationSample
import unnamed.PositionRegistrationRequest
import com.google.gson.reflect.TypeToken

class RegisterPositionsWorker(ctx: Context, workerParams: WorkerParameters) : Worker(ctx, workerParams) {

    override fun doWork(): Result {
        val map = HashMap<String, Any>()
        val travelRecordId = inputData.getString("travelRecordId")
        Log.i(TAG,"TravelRecordId: $travelRecordId")
        if(travelRecordId.isNullOrEmpty()) {
            return Result.failure()
        }

        val dataString = inputData.getString("data")
        Log.i(TAG,"RegisterPositionDataString: $dataString")
        if(dataString.isNullOrEmpty()) return Result.failure()
        val locations = JsonUtils.fromJson(dataString, PositionListType().type) as ArrayList<LocationSample>
        val retryTravelId = inputData.getString("retryTravelRecordId")

        // The spread operator passes the parsed list as the request's vararg positions.
        val response = PositionRegistrationRequest(applicationContext, travelRecordId, *locations.toTypedArray()).execute()

        if(response != null) {
            if (response.isSuccess) {
                return Result.success()
            }
            // An unauthorized response ends in failure. A null response, or any other unsuccessful
            // one, falls through to the retry output below.
            if(response.isUnauthorized) {
                return Result.failure()
            }
        }

        // Registration did not go through: hand the input back as output for a retry
        val outputData = Data.Builder().putString("retryData", dataString).putString("retrytravelRecordId", travelRecordId).build()
        // Reports success with output rather than failure, so dependent work in the chain still
        // runs and can read the unsent positions under retryData.
        return Result.success(outputData)
    }

    class PositionListType : TypeToken<ArrayList<LocationSample>>()

    companion object {
        private val TAG: String = RegisterPositionsWorker::class.java.simpleName
    }
}
