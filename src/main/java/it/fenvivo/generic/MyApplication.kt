/*
 * Runs once per process at start: it stores the instance, sets up the session, the app's
 * initialisers, the notifier, the ticket cache and the places client, and builds the ObjectBox
 * store last.
 */
package it.fenvivo.generic

import android.app.Application
import io.objectbox.BoxStore
import unnamed.AppSession
import unnamed.EntityModel
import unnamed.Notifier
import unnamed.PlacesClient
import unnamed.TicketCache
import unnamed.placesClient
import unnamed.initialize

/**
 * The application: starts the session store, the app's initialisers and the notifier, and opens
 * the ObjectBox store.
 */
class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        AppSession.initialize(this)
        initialize(this)
        Notifier.init(this)
        TicketCache.init(this)
        placesClient = PlacesClient(this)
        boxStore = EntityModel.createModel().androidContext(this).build()
    }

    companion object {
        /**
         * Both fields stay null until onCreate has run, so either getter can return null before
         * then.
         */
        private var instance: MyApplication? = null

        private var boxStore: BoxStore? = null

        @JvmStatic
        fun getBoxStore(): BoxStore? = boxStore

        @JvmStatic
        fun getInstance(): MyApplication? = instance
    }
}
