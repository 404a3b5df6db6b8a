package unnamed

/**
 * The configuration the providers are loaded with.
 */
interface ProviderConfig
