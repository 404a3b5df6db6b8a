/*
 * Gson model of a reward item. Initializers run at construction in order, so remainingItems and
 * canBeRequested copy itemId and isActive as 0 and false, not the parsed values.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class Reward {
    @SerializedName("id")
    val itemId: Int? = 0
    @SerializedName("name")
    val itemName: String? = ""
    @SerializedName("description")
    val description: String? = ""
    @SerializedName("is_active")
    private val isActive: Boolean? = false
    @SerializedName("remaining_items")
    val remainingItems: Int? = itemId
    @SerializedName("image")
    val image: String? = ""
    @SerializedName("credits_required")
    val creditsRequired: String? = ""
    @SerializedName("can_be_requested")
    val canBeRequested: Boolean? = isActive
    @SerializedName("rules_doc")
    val rulesDoc: String? = ""
}
