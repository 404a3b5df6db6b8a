/*
 * Extensions that check whether an Intent has every named extra (true when none are named) and
 * turn a Location into a LatLng.
 */
package unnamed

import android.content.Intent
import android.location.Location
import org.xms.g.maps.model.LatLng

fun Intent.hasAllExtras(vararg params: String) = params.all { hasExtra(it) }
fun Location.toLatLng() = LatLng(latitude, longitude)
