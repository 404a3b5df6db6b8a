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
 * the ObjectBox store. Where the store can't open (no native library for this machine), the box
 * store stays null and its callers go on without it.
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
        boxStore = try {
            EntityModel.createModel().androidContext(this).build()
        } catch (e: Throwable) {
            null
        }
    }

    companion object {
        private var instance: MyApplication? = null

        private var boxStore: BoxStore? = null

        @JvmStatic
        fun getBoxStore(): BoxStore? = boxStore

        @JvmStatic
        fun getInstance(): MyApplication? = instance
    }
}
