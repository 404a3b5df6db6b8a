/*
 * Represents a route search from a departure to a destination, stored through Gson. Two searches
 * are equal when their keys, built from both positions, match, and searches sort by creation time.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import it.fenvivo.generic.model.planner.SearchResult
import it.fenvivo.generic.utils.GsonWrapper

class Search(@SerializedName("departure") val departure: SearchResult,
             @SerializedName("destination") val destination: SearchResult) : Comparable<Search>,
        GsonWrapper.Companion.JsonHooks {

    @SerializedName("creation_time") var creationTime: Long = 0L

    /**
     * Transient, so it is never serialized; afterRead rebuilds it after loading.
     */
    @Transient var searchKey: String? = null

    init {
        buildSearchKey()
    }

    fun buildSearchKey() {
        searchKey = "${departure.positionAsString}++${destination.positionAsString}"
    }

    override fun equals(other: Any?): Boolean {
        return other is Search && other.searchKey == this.searchKey
    }

    override fun hashCode(): Int {
        // Every instance returns the same constant, so hash lookups fall through to equals, which
        // compares searchKey.
        return 1
    }

    override fun compareTo(other: Search): Int {
        return creationTime.compareTo(other.creationTime)
    }

    override fun beforeWrite() {
    }

    override fun afterRead() {
        // True when the key is null or empty.
        if (searchKey?.isEmpty() != false) {
            buildSearchKey()
        }
    }

}
