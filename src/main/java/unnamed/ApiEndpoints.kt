/*
 * Builds every REST endpoint URL by appending a relative path to one fixed versioned base in
 * buildUrl. Fixed endpoints are exposed as public properties. Endpoints that embed an identifier
 * keep a private format template and expose a matching format function that substitutes the
 * argument. All properties live in the companion object and are built once, in declaration order,
 * on first access.
 */
package unnamed

class ApiEndpoints {
    companion object {
        /**
         * The base ends in a slash, so none of the relative paths passed here begins with one.
         */
        private fun buildUrl(path: String): String {
            return "https://api.example/api/v1/$path"
        }

        fun formatItineraryUrl(itineraryToUpdateId: String): String {
            return String.format(itineraryPath, itineraryToUpdateId)
        }

        fun formatMakeFavouriteUrl(stopId: String): String {
            return java.lang.String.format(makeFavouritePath, stopId)
        }

        fun formatPlaceDetailsUrl(placeId: String): String {
            return java.lang.String.format(placeDetailsPath, placeId)
        }

        fun formatRealtimeUpdatesUrl(trip: String): String {
            return java.lang.String.format(realtimeUpdatesPath, trip)
        }

        fun formatRemoveFavouriteUrl(stopId: String): String {
            return java.lang.String.format(removeFavouritePath, stopId)
        }

        fun formatRouteUrl(routeId: String): String {
            return java.lang.String.format(routePath, routeId)
        }

        fun formatStopTimesUrl(stopId: String): String {
            return java.lang.String.format(stopTimesPath, stopId)
        }

        private val stopPath: String = buildUrl("schedules/stops/%s/")

        /**
         * Example: formatStopUrl("42") yields the base followed by "schedules/stops/42/". The id
         * is inserted unchanged, without URL encoding, so it must already be valid as a path
         * segment.
         */
        fun formatStopUrl(stopId: String): String {
            return java.lang.String.format(stopPath, stopId)
        }

        fun formatTripStopTimesUrl(trip: String): String {
            return java.lang.String.format(tripStopTimesPath, trip)
        }

        val agencyPath: String = buildUrl("agency/")

        val busReservationsPath: String = buildUrl("schedules/bus_reservations/")

        val complaintsPath: String = buildUrl("schedules/complaints/")

        val favouriteStopsPath: String = buildUrl("schedules/stops/favourites/")
        val placesPath: String = buildUrl("schedules/places/")

        val nextStoptimesPath: String = buildUrl("next_stoptimes/")

        val nextTripsPath: String = buildUrl("trips/next/")

        val journeyPath: String = buildUrl("path/")

        val itinerariesPath: String = buildUrl("schedules/itineraries/")

        val routesPath: String = buildUrl("routes/")

        val stopsPath: String = buildUrl("stops/")

        val ticketShopsPath: String = buildUrl("schedules/ticket_shops/")

        /**
         * Each private template holds exactly one placeholder and is read only by its matching
         * format function.
         */
        private val makeFavouritePath: String = buildUrl("schedules/stops/%s/make_favourite/")

        private val removeFavouritePath: String = buildUrl("schedules/stops/%s/remove_favourite/")

        private val realtimeUpdatesPath: String = buildUrl("schedules/trips/%s/realtime_updates/")

        private val routePath: String = buildUrl("routes/%s/")

        private val stopTimesPath: String = buildUrl("schedules/stops/%s/stop_times/")

        private val tripStopTimesPath: String = buildUrl("trips/%s/stoptimes/")

        private val itineraryPath: String = buildUrl("schedules/itineraries/%s/")

        private val routeTypeRoutesPath = buildUrl("schedules/route_types/%d/routes")

        val routeTypesPath = buildUrl("schedules/route_types/")

        val checkAppPath = buildUrl("appmanager/check_app/")

        val devicesPath = buildUrl("appmanager/devices/")

        val alertsPath = buildUrl("appmanager/alerts/")

        private val placeDetailsPath = buildUrl("schedules/places/%s/")

        /**
         * The template uses %d, so the Long is written as a decimal integer. For example, 3 gives
         * the base followed by "schedules/route_types/3/routes", with no trailing slash.
         */
        fun formatRouteTypeRoutesUrl(routeTypeId: Long) = java.lang.String.format(routeTypeRoutesPath, routeTypeId)
    }
}
