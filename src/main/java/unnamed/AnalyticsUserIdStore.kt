package unnamed

import android.preference.PreferenceManager
import android.util.Log
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock
import com.facebook.FacebookSdk
import com.facebook.appevents.InternalAppEventsLogger

object AnalyticsUserIdStore {
    private val TAG: String = AnalyticsUserIdStore::class.java.simpleName
    private val lock: ReentrantReadWriteLock = ReentrantReadWriteLock()

    @Volatile
    private var isStoreLoaded = false
    private var userId: String? = null

    @JvmStatic
    fun getUserId(): String? {
        // If initStore has not finished loading, preferences are read synchronously on the calling
        // thread.
        if (!isStoreLoaded) {
            Log.w(TAG, "initStore should have been called before calling setUserID")
            readUserIdFromPrefs()
        }

        lock.readLock().withLock {
            return userId
        }
    }

    @JvmStatic
    fun initStore() {
        if (isStoreLoaded) {
            return
        }

        // Loading runs off the caller's thread. getUserId still works before it finishes.
        InternalAppEventsLogger.Companion.getAnalyticsExecutor().execute {
            loadStore()
        }
    }

    private fun readUserIdFromPrefs() {
        if (isStoreLoaded) {
            return
        }

        lock.writeLock().withLock {
            // Checked again under the write lock so concurrent callers read preferences once. The
            // flag is set after userId is filled.
            if (!isStoreLoaded) {
                userId = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext())
                    .getString("com.facebook.appevents.AnalyticsUserIDStore.userID", null)
                isStoreLoaded = true
            }
        }
    }

    private fun loadStore() {
        readUserIdFromPrefs()
    }
}
