/*
 * A data entity that is also mapped from JSON through Gson field names, with a constructor that
 * copies another Agency.
 */
package it.fenvivo.generic.model.infomobile

import io.objectbox.annotation.Entity

import com.google.gson.annotations.SerializedName

@Entity
class Agency() {

    @SerializedName("id")
    var id: Int? = null

    @SerializedName("feed")
    var feed: Int? = null

    @SerializedName("agency_id")
    var agencyId: String? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("url")
    var url: String = ""

    @SerializedName("timezone")
    var timezone: String = ""

    /**
     * Kotlin initialisers such as this "IT" apply only when the object is built through the no-arg
     * constructor.
     */
    @SerializedName("lang")
    var lang: String = "IT"

    @SerializedName("phone")
    var phone: String = ""

    @SerializedName("fare_url")
    var fareUrl: String =""

    @SerializedName("idDb")
    var idDb: Long = 0

    /**
     * Copies every field except idDb, which keeps its default of 0 in the copy.
     */
    constructor(agency: Agency) : this() {
        this.id = agency.id
        this.feed = agency.feed
        this.agencyId = agency.agencyId
        this.name = agency.name
        this.url = agency.url
        this.timezone = agency.timezone
        this.lang = agency.lang
        this.phone = agency.phone
        this.fareUrl = agency.fareUrl
    }

}
