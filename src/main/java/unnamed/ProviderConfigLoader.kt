/*
 * Holds one shared config, an empty ProviderConfig created on first access.
 */
package unnamed

/**
 * Loads the providers' configuration once.
 */
object ProviderConfigLoader {
    val config: ProviderConfig by lazy { object : ProviderConfig {} }
}
