/*
 * Exposes three fixed providers and picks the third as the default; defaultConfig reads
 * ProviderConfigLoader.config on every access.
 */
package unnamed

object DefaultsHolder
{
    val firstProvider: Provider = FirstProvider

    val secondProvider: Provider = SecondProvider

    val thirdProvider: Provider = ThirdProvider

    @JvmStatic
    val defaultProvider: Provider
        get() = thirdProvider

    @JvmStatic
    val defaultConfig: ProviderConfig
        get() = ProviderConfigLoader.config
}
