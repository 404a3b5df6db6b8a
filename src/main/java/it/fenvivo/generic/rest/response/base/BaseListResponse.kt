/*
 * Adds paging to list replies: Gson fills count and the next and previous links, and hasNext or
 * hasPrevious is true only when that link is non-empty.
 */
package it.fenvivo.generic.rest.response.base

import com.google.gson.annotations.SerializedName

abstract class BaseListResponse : Response {

    @SerializedName("count")
    private val count: Int = 0

    @SerializedName("next")
    var next: String? = null

    @SerializedName("previous")
    private val previous: String? = null

    val hasNext: Boolean
        get() = !this.next.isNullOrEmpty()

    val hasPrevious: Boolean
        get() = !this.previous.isNullOrEmpty()

    constructor() : super()

    constructor(success: Boolean) : super(success)
}
