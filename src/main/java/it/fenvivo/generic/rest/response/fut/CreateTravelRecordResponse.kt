/*
 * Models the reply to creating a travel record: Gson fills data with the new record, whose id is
 * its only field readable from outside, while owner, last position, timestamps and end flag stay
 * private.
 */
package it.fenvivo.generic.rest.response.fut

import it.fenvivo.generic.rest.response.base.Response
import unnamed.LocationPoint as Position
import com.google.gson.annotations.SerializedName

class CreateTravelRecordResponse() : Response() {

    @SerializedName("data")
    val data: TravelRecordData? = null

    class TravelRecordData {
        @SerializedName("id")
        val id: String? = null

        @SerializedName("owner")
        private var owner: Owner? = null

        @SerializedName("last_position")
        private var lastPosition: Position? = null

        @SerializedName("created")
        private var created: String? = null

        @SerializedName("modified")
        private var modified: String? = null

        @SerializedName("start")
        private var start: String? = null

        /**
         * A boxed Boolean stays null when the reply omits is_over, which is not the same as false.
         */
        @SerializedName("is_over")
        private var isOver: Boolean? = null
    }

    class Owner {
        @SerializedName("id")
        private var id: Int? = null

        @SerializedName("username")
        private var username: String? = null
    }
}
