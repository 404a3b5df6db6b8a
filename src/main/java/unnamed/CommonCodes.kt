package unnamed

/** Status codes of org.xms.g.common.api.ApiException shared by all APIs. */
object CommonCodes {

    /** The failure can be resolved by the user, through ResolvableApiException. */
    @JvmStatic
    fun getResolutionRequired(): Int = 6
}
