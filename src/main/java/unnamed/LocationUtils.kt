/*
 * Converts between map coordinates and other forms. It decodes encoded polyline strings into point
 * lists, turns an address or a coordinate into SearchResult lists through Android's Geocoder with
 * a Google Maps geocoding web fallback, and builds bounds from the session's comma-separated
 * setting. All members live in the companion object and share no state. geocodeAddress first fills
 * a list of Address objects from whichever source answered, then one common loop maps them to
 * SearchResults. parseLatLng and toCoordinateString use the same "first-second" text form, and
 * toLocation and fromLocation convert to and from Android Location.
 */
package unnamed

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import it.fenvivo.generic.model.planner.SearchResult
import java.io.IOException
import java.net.URLEncoder
import java.util.Locale
import okhttp3.Response
import org.json.JSONObject
import org.xms.g.maps.model.LatLng
import org.xms.g.maps.model.LatLngBounds

/**
 * Utility relative alle coordinate geografiche
 */
class LocationUtils {

    companion object {

        /**
         * Avvia il decode della polyline ritornando l'array di coordinate per
         * il disegno sulla mappa dell'itinerario.
         *
         * @param encoded La stringa di encode.
         *
         * @return La lista delle coordinate
         */
        fun decodePolyline(encoded: String): List<LatLng> {
            val poly = ArrayList<LatLng>()
            var index = 0
            val len = encoded.length
            // Latitude and longitude are kept as running integer totals in units of 1e-5 degree,
            // and each encoded pair is a delta added to the previous point.
            var lat = 0
            var lng = 0
            while (index < len) {
                var b: Int
                var shift = 0
                var result = 0
                do {
                    // Each character minus 63 gives a chunk whose low five bits are data and whose
                    // 0x20 bit means another chunk follows; a string that ends inside a value
                    // makes encoded[index++] run past the end and throw.
                    b = encoded[index++].toInt() - 63
                    // Chunks come least significant first, so each one is shifted five bits
                    // further left than the one before.
                    result = result or (b and 0x1f shl shift)
                    shift += 5
                } while (b >= 0x20)
                // Bit 0 holds the sign: an odd result decodes to the inverse of result shr 1
                // (negative), an even one to result shr 1. For example 'A' (65) gives b 2, result
                // 2 and delta +1, while '@' (64) gives b 1, result 1 and delta -1.
                val dlat = if (result and 1 != 0) (result shr 1).inv() else result shr 1
                lat += dlat
                shift = 0
                result = 0
                do {
                    b = encoded[index++].toInt() - 63
                    result = result or (b and 0x1f shl shift)
                    shift += 5
                } while (b >= 0x20)
                val dlng = if (result and 1 != 0) (result shr 1).inv() else result shr 1
                lng += dlng
                // Dividing by 1E5 turns the integer totals into degrees, so the input "A@" yields
                // a single point with latitude 0.00001 and longitude -0.00001.
                val p = LatLng(lat.toDouble() / 1E5,
                    lng.toDouble() / 1E5)
                poly.add(p)
            }
            return poly
        }

        /**
         * Avvia la decodifica di indirizzi postali in coordinate geografiche.
         *
         * Se point è null viene ricercato l'indirizzo con il geocoder di Android,
         * altrimenti viene effettuato il reverse geocoding delle coordinate di point.
         * Se il geocoder non è disponibile si ricorre al servizio web di geocoding
         * di Google Maps.
         *
         * @param address L'indirizzo da ricercare.
         * @param point Le coordinate da decodificare, oppure null per ricercare l'indirizzo
         * @param ctx Il contesto applicativo
         *
         * @return I risultati trovati, oppure null se il servizio web non ha risposto
         */
        fun geocodeAddress(address: String, point: LatLng?, ctx: Context): List<SearchResult>? {

            // Stays null when the Geocoder throws any IOException other than the web-fallback
            // case, and the method then returns an empty list.
            var addresses: List<Address>? = null

            val curResults = ArrayList<SearchResult>()

            val gc = Geocoder(ctx, Locale.getDefault())
            try {
                addresses = if (point != null) {
                    // A reverse lookup asks for at most 4 results, a name lookup for at most 10.
                    gc.getFromLocation(point.c(), point.d(), 4)
                } else {
                    gc.getFromLocationName(address, 10)
                }
            }
            catch (ioEx: IOException) {
                // Only an IOException whose message is exactly "Service not Available" starts the
                // web lookup; any other leaves addresses null.
                Logger.logException(ioEx)

                // Fallback sul servizio web di geocoding
                if ("Service not Available" == ioEx.message) {

                    var jo : JSONObject? = null
                    try {
                        var url = "https://maps.googleapis.com/maps/api/geocode/json?"

                        // With a point the query is a latlng reverse lookup; otherwise the address
                        // text is URL-encoded as UTF-8.
                        point?.let { pt ->
                            url += "latlng=${pt.c()},${pt.d()}"
                        } ?: run {
                            url += "address=${URLEncoder.encode(address, "UTF-8")}"
                        }

                        // A null response returns null, the only case where the method gives no
                        // list; an empty body makes JSONObject throw, which is caught below and
                        // leaves an empty result.
                        val call: Response? = HttpRequests.get(url)
                        if (call != null) {

                            val callResponse = call.body?.string() ?: ""
                            jo = JSONObject(callResponse)

                            // Any status other than OK, compared ignoring case, returns the
                            // still-empty list at once.
                            val st = jo.getString("status")
                            if (!st.equals("OK", true)) {
                                return curResults
                            }

                            val arrAddress = jo.getJSONArray("results")
                            val addrLst = ArrayList<Address>()
                            // Gli indirizzi già letti restano validi anche se la lettura si interrompe
                            addresses = addrLst
                            for (i in 0 until arrAddress.length()) {
                                val addr = Address(Locale.getDefault())

                                val addressElems = arrAddress.getJSONObject(i).getJSONArray("address_components")
                                for (j in 0 until addressElems.length()) {

                                    // {"short_name":"1","long_name":"1","types":["street_number"]}
                                    val elems = addressElems.getJSONObject(j)

                                    val types = elems.getJSONArray("types")
                                    // Only the first type of each component is checked, and only
                                    // the short names of route and locality are kept; every other
                                    // component is ignored.
                                    val idx0 = types.getString(0)
                                    if ("route" == idx0) {
                                        val shortName = elems.getString("short_name")
                                        addr.thoroughfare = shortName
                                    } else if ("locality" == idx0) {
                                        val shortName = elems.getString("short_name")
                                        addr.locality = shortName
                                    }
                                }

                                // A reverse lookup keeps the caller's own coordinates; a name
                                // lookup takes lat and lng from the result's geometry.location.
                                point?.let {
                                    addr.latitude = it.c()
                                    addr.longitude = it.d()
                                } ?: run {
                                    val geom = arrAddress.getJSONObject(i)
                                        .getJSONObject("geometry")
                                    val location = geom.getJSONObject("location")
                                    addr.latitude = location.getString("lat").toDouble()
                                    addr.longitude = location.getString("lng").toDouble()
                                }

                                addrLst.add(addr)

                                if (point != null) {
                                    // Abbiamo ricercato con le coordinate, basta il primo risultato.
                                    break
                                }
                            }
                        } else {
                            return null
                        }
                    }
                    catch (ex: Exception) {
                        // Any exception in the web path, network or JSON, is printed and
                        // swallowed, so the method still goes on to return a list.
                        ex.printStackTrace()
                    }
                }
            }

            addresses?.let { addressNotNull ->

                for (curAddress in addressNotNull) {
                    val featureName = curAddress.featureName
                    val address0 = curAddress.thoroughfare
                    var locality = curAddress.locality

                    val result = SearchResult()
                    // The primary text prefers the street, then the feature name, then the
                    // locality. When it fell back to the locality, the secondary text is blanked
                    // so the same text is not shown twice. For example, thoroughfare null,
                    // featureName null and locality "Roma" give primary "Roma" and secondary "".
                    // If all three are null, both texts end up null and "".
                    result.primaryText = address0 ?: featureName ?: locality
                    if (result.primaryText == locality) {
                        locality = ""
                    }
                    result.secondaryText = locality
                    result.setPosition(LatLng(curAddress.latitude, curAddress.longitude))
                    curResults.add(result)

                    // With a point set, the loop stops after the first address unless
                    // point.a(null) returns true.
                    if (point != null && !point.a(null)) {
                        break
                    }
                }
            }

            return curResults
        }

        /**
         * I bounds della area geografica d'interesse per l'utente
         */
        fun getConfiguredBounds(): LatLngBounds {

            // The setting is read as comma-separated numbers at indexes 0 to 3. Fewer parts or a
            // non-number make both attempts below throw, and that exception leaves the method.
            val bounds = AppSession.getInstance().googlePlacesBounds
            var bValues = bounds.split(",")
            try {
                return LatLngBounds(
                    LatLng(bValues[0].toDouble(), bValues[1].toDouble()),
                    LatLng(bValues[2].toDouble(), bValues[3].toDouble())
                )
            } catch (e: Exception) {
                // If the first construction throws, the values at indexes 0 and 2 swap places: for
                // "45.5,9.0,45.3,9.3" the retry builds (45.3, 9.0) and (45.5, 9.3).
                return LatLngBounds(
                    LatLng(bValues[2].toDouble(), bValues[1].toDouble()),
                    LatLng(bValues[0].toDouble(), bValues[3].toDouble())
                )
            }
        }

        /**
         * Converte una stringa in formato ll-lg nell'oggetto LatLng
         */
        fun parseLatLng(s: String): LatLng? {
            // Text without '-' throws IllegalArgumentException. Only the first two parts after the
            // split are used, and a part that is not a number is logged and gives null, as in
            // "45.1-".
            if (!s.contains("-")) {
                throw IllegalArgumentException("La stringa deve essere nel formato lat-lon")
            }

            val coordinates = s.split("-")
            try {
                return LatLng(coordinates[0].toDouble(), coordinates[1].toDouble())
            }
            catch (oex: Exception) {
                Logger.logException(oex)
            }
            return null
        }

        fun toLocation(latlng: LatLng): Location {
            // The Location gets an empty provider name; c() is written to latitude and d() to
            // longitude, the order fromLocation reads back.
            return Location("").also {
                it.latitude = latlng.c()
                it.longitude = latlng.d()
            }
        }

        /**
         * Produces the "c()-d()" text that parseLatLng splits on '-'.
         */
        fun toCoordinateString(ll: LatLng): String = "${ll.c()}-${ll.d()}"

        fun fromLocation(location: Location): LatLng  {
            return LatLng(location.latitude, location.longitude)
        }

        /**
         * Rebuilds the bounds from the session setting on every call, so it can throw just as
         * getConfiguredBounds does.
         */
        fun createCameraBounds(): CameraUpdates {
            return CameraUpdates.newLatLngBounds(getConfiguredBounds(), 0, 0, 0)
        }
    }
}
