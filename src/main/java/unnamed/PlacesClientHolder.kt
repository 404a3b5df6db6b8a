/*
 * Holds one shared PlacesClient; reading it before assignment throws
 * UninitializedPropertyAccessException.
 */
@file:JvmName("PlacesClientHolder")

package unnamed

lateinit var placesClient : PlacesClient
