/*
 * Keeps favourite stops in the local ObjectBox store and copies each change to the server as
 * background work. Callers use the three enqueue methods, which share one job id, and
 * onHandleIntent picks a handler from the intent action. A stop is written locally first with
 * favouriteStateSaved set to false. The flag becomes true only after the server confirms an add,
 * and a confirmed removal deletes the stored stop. syncUnsavedStops later replays every stop still
 * marked unsaved, so a change that failed or was made without a session token is retried.
 */
package it.fenvivo.generic.services

import android.content.Context
import android.content.Intent
import io.objectbox.query.QueryBuilder
import it.fenvivo.generic.MyApplication
import it.fenvivo.generic.model.infomobile.Stop
import it.fenvivo.generic.model.infomobile.StopEntityInfo as StopProperties
import kotlin.jvm.JvmStatic
import unnamed.AppSession
import unnamed.JsonUtils
import unnamed.StopInfoRequest
import unnamed.StopRequest
import unnamed.WorkIntentService

class FavouritesIntentService : WorkIntentService() {

    public override fun onHandleIntent(intent: Intent) {
        when (intent.action) {
            ACTION_ADD_TO_FAVORITES -> {
                // The stop arrives as JSON written by enqueueAddToFavourites. The !! throws if
                // that extra is missing.
                val stop: Stop = JsonUtils.fromJson(intent.getStringExtra(EXTRA_STOP)!!, Stop::class.java)
                addToFavourites(stop)
            }
            ACTION_REMOVE_FROM_FAVOURITES -> {
                // If the stop id is missing, the job ends without changing anything.
                val stopId: String = intent.getStringExtra(EXTRA_STOP_ID) ?: return
                removeFromFavourites(stopId)
            }
            ACTION_SYNC_UNSAVED_STOPS -> syncUnsavedStops()
        }
    }

    fun addToFavourites(stop: Stop) {
        val boxStops = MyApplication.getBoxStore()?.boxFor(Stop::class.java) ?: return

        stop.isFavourite = true
        stop.favouriteStateSaved = false
        // The stop is saved before the request, so it stays a favourite locally even if the
        // request fails or there is no token. In that case it stays unsaved and is retried by
        // syncUnsavedStops.
        boxStops.put(stop)

        if (AppSession.getInstance().getToken() != null) {
            val response = StopRequest(stop.stopId!!, this).execute()
            if (response != null && response.isSuccess) {
                // This second put records that the server now has the favourite.
                stop.favouriteStateSaved = true
                boxStops.put(stop)
            }
        }
    }

    fun removeFromFavourites(stopId: String) {
        val boxStops = MyApplication.getBoxStore()?.boxFor(Stop::class.java)
        if (boxStops == null) return

        val stops = boxStops.query()
                .equal(StopProperties.stopId, stopId, QueryBuilder.StringOrder.CASE_SENSITIVE)
                .build()
                .find()

        // If no stop with that exact, case-sensitive id is stored, nothing is removed locally and
        // no request is sent.
        val stop: Stop = stops.getOrNull(0) ?: return

        // With a token, the stop is first kept as an unsaved non-favourite, so a failed request
        // leaves it for syncUnsavedStops. It is deleted only when the response is a success or is
        // accepted.
        if (AppSession.getInstance().getToken() != null) {
            stop.isFavourite = false
            stop.favouriteStateSaved = false
            boxStops.put(stop)
            val response = StopInfoRequest(stopId, this).execute()
            if (response != null && response.isSuccess
                    || response != null && response.isAccepted) {
                boxStops.remove(stop)
            }
        } else {
            // Without a token, the stop is deleted locally only and the server is never told.
            boxStops.remove(stop)
        }
    }

    fun syncUnsavedStops() {
        val boxStops = MyApplication.getBoxStore()?.boxFor(Stop::class.java) ?: return
        val stops = boxStops.query()
                .equal(StopProperties.favouriteStateSaved, false)
                .build()
                .find()

        // Each unsaved stop is replayed as an add or a remove, based on its isFavourite flag. A
        // removal requires a non-null stopId.
        for (stop in stops) {
            if (stop.isFavourite) {
                addToFavourites(stop)
            } else {
                removeFromFavourites(stop.stopId!!)
            }
        }
    }

    companion object {

        /**
         * Unique job ID for this service.
         */
        private const val JOB_ID = 2244

        // Actions
        private const val ACTION_ADD_TO_FAVORITES = "ADD_TO_FAVORITES"
        private const val ACTION_REMOVE_FROM_FAVOURITES = "REMOVE_FROM_FAVOURITES"
        private const val ACTION_SYNC_UNSAVED_STOPS = "SYNC_UNSAVED_STOPS"

        // Extras
        private const val EXTRA_STOP_ID = "extra_stop_id"
        private const val EXTRA_STOP = "extra_stop"

        /**
         * The whole stop is sent as JSON, so the service can store it without looking it up first.
         */
        @JvmStatic fun enqueueAddToFavourites(context: Context, stop: Stop) {
            val intent = Intent(context, FavouritesIntentService::class.java)
            intent.action = ACTION_ADD_TO_FAVORITES
            intent.putExtra(EXTRA_STOP, JsonUtils.toJson(stop))
            enqueueWork(context, FavouritesIntentService::class.java, JOB_ID, intent)
        }

        @JvmStatic fun enqueueRemoveFromFavourites(context: Context, stopId: String) {
            val intent = Intent(context, FavouritesIntentService::class.java)
            intent.action = ACTION_REMOVE_FROM_FAVOURITES
            intent.putExtra(EXTRA_STOP_ID, stopId)
            enqueueWork(context, FavouritesIntentService::class.java, JOB_ID, intent)
        }

        @JvmStatic fun enqueueSyncUnsavedStops(context: Context) {
            val intent = Intent(context, FavouritesIntentService::class.java)
            intent.action = ACTION_SYNC_UNSAVED_STOPS
            enqueueWork(context, FavouritesIntentService::class.java, JOB_ID, intent)
        }
    }
}
