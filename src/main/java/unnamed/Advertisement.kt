package unnamed

import com.google.gson.annotations.SerializedName as p42

/**
 * Advertisement model whose fields are mapped from the keys in the p42 annotations; only the
 * mobile image and url are exposed.
 */
class Advertisement {

    @p42("id_advertisement")
    private var advertisementId: String? = null
    @p42("name")
    private var name: String? = null
    @p42("mobile_image")
    private var mobileImage: String? = null
    @p42("printed_image")
    private var printedImage: String? = null
    @p42("url")
    private var url: String? = null

    fun getMobileImage(): String? {
        return mobileImage
    }

    fun getUrl(): String? {
        return url
    }
}
