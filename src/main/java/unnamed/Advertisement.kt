package unnamed

import com.google.gson.annotations.SerializedName

/**
 * Advertisement model whose fields are mapped from the keys in the SerializedName annotations; only the
 * mobile image and url are exposed.
 */
class Advertisement {

    @SerializedName("id_advertisement")
    private var advertisementId: String? = null
    @SerializedName("name")
    private var name: String? = null
    @SerializedName("mobile_image")
    private var mobileImage: String? = null
    @SerializedName("printed_image")
    private var printedImage: String? = null
    @SerializedName("url")
    private var url: String? = null

    fun getMobileImage(): String? {
        return mobileImage
    }

    fun getUrl(): String? {
        return url
    }
}
