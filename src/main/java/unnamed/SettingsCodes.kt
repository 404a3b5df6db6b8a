package unnamed

/** Status codes of the location settings API. */
object SettingsCodes {

    /** The location settings are not satisfied and cannot be changed from the app. */
    @JvmStatic
    fun getChangeUnavailable(): Int = 8086
}
