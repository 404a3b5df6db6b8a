package unnamed

import com.google.gson.annotations.SerializedName

class Purchase {
    @SerializedName("purchase_completed")
    var purchaseCompleted: Boolean? = null
}
