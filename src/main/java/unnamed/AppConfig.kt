/*
 * Supplies settings fixed for the whole build through static calls that Java code can use.
 */
package unnamed

/**
 * Build-wide settings. No terms URL is configured for this build, so screens fall back to the
 * product's own conditions URL.
 */
object AppConfig {
    @JvmStatic
    fun getTermsUrl(): String? = null
}
