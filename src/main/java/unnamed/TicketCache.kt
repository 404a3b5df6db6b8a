/*
 * Holds one process-wide cache of ticket purchase lists keyed by URL, with an expired flag and a
 * next value for each entry. init creates the single instance from the application context and
 * must run before getInstance, which throws otherwise. Entries older than 30 seconds are dropped
 * when they are read. removeExpired and removeValid clear entries by their flag, and every map
 * access is synchronized on the map.
 */
package unnamed

import android.app.Application
import android.content.Context
import java.lang.ref.WeakReference

class TicketCache private constructor(ctx: Context) {

    private var contextRef: WeakReference<Context>? = WeakReference(ctx.applicationContext)
    private val ticketsMap: HashMap<String,CachedTickets> = hashMapOf()


    init {
        // Blocks a second construction once an instance exists; the private constructor is reached
        // only through init.
        if (instance != null) {
            throw RuntimeException("Oggetto già inizializzato. Chiamare il metodo getInstance per ottenerlo")
        }
    }


    private class CachedTickets {
        var timestamp: Long = 0
        var tickets: ArrayList<Purchase>? = null
        var expired: Boolean =false
        var next: String? = null
    }

    fun getCachedTickets(url: String): Pair<ArrayList<Purchase>?,String?>? {
        synchronized(ticketsMap) {
            val now = System.currentTimeMillis()
            val ct = ticketsMap.get(url)
            if (ct != null) {
                // Stale entries are removed during lookup, so an entry written 31 seconds ago
                // returns null and frees its slot.
                if (now - ct.timestamp > (30 * 1000)) { // 30 sec
                    ticketsMap.remove(url)
                } else {
                    return Pair(ct.tickets, ct.next)
                }
            }
        }
        // Null means there was no entry for the URL or it had gone stale.
        return null
    }

    fun clearCache() {
        synchronized(ticketsMap) {
            ticketsMap.clear()
        }
    }

    fun removeExpired(){
        synchronized(ticketsMap) {
            val it = ticketsMap.entries.iterator()
            while (it.hasNext()){
                val e = it.next()
                if (e.value.expired){
                    it.remove()
                }
            }
        }
    }

    fun removeValid(){
        synchronized(ticketsMap) {
            val it = ticketsMap.entries.iterator()
            while (it.hasNext()){
                val e = it.next()
                if (!e.value.expired){
                    it.remove()
                }
            }
        }
    }

    /**
     * Replaces any earlier entry for the URL and restarts its 30-second lifetime.
     */
    fun putTickets(url: String, tickets: ArrayList<Purchase>, expired: Boolean, next: String?){
        synchronized(ticketsMap) {
            val ct = CachedTickets()
            ct.expired = expired
            ct.timestamp = System.currentTimeMillis()
            ct.tickets = tickets
            ct.next = next
            ticketsMap.put(url,ct)
        }
    }

    companion object {
        /**
         * Volatile lets the unlocked first null check in init and getInstance see a fully built
         * instance.
         */
        @Volatile
        private var instance: TicketCache? = null

        fun init(application: Application): TicketCache {
            if (instance== null) {
                synchronized(TicketCache::class.java) {
                    if (instance ==null) {
                        instance =  TicketCache(application)
                    }
                }
            }
            return instance!!
        }

        fun getInstance(): TicketCache {
            if (instance == null) {
                synchronized(TicketCache::class.java) {
                    if (instance ==null) {
                        throw RuntimeException("Storage not initalized, please call init!!")
                    }
                }
            }
            return instance!!
        }
    }


}
