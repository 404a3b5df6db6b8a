package unnamed

import android.content.Context
import biz.zetesis.busfinderdroid.R

class RouteNameFormatter {

    companion object {

        /**
         * Format a distance in meters as mt or km
         */
        fun formatDistance(meters: Int, ctx: Context): String {
            // Values below 1000, zero and negatives included, use whole meters; from 1000 up the
            // value is shown in kilometers.
            if (meters < 1000) {
                return ctx.getString(R.string.format_meters_int, meters)
            } else {
                // Floating division keeps the fraction, e.g. 1500 gives 1.5 km rather than 1.
                val km = meters / 1000.0
                return ctx.getString(R.string.format_kilometers_double, km)
            }
        }

        /**
         * Format the traveled distance as mt or km
         */
        fun formatTraveledDistance(meters: Int, ctx: Context): String {
            if (meters < 1000) {
                return ctx.getString(R.string.x_traveled_meters, meters)
            } else {
                val km = meters / 1000.0
                return ctx.getString(R.string.x_traveled_km, km)
            }
        }

        /**
         * Format a duration as hours and minutes, minutes and seconds, or seconds only
         */
        fun formatDuration(seconds: Int, ctx: Context): String {
            var hours = seconds / 3600
            if (hours > 0) {
                // Hours is positive here, so the divisor is never zero; e.g. 3725 gives 1 hour and
                // 2 minutes, and the remaining 5 seconds are dropped.
                val minutesRem = (seconds % (hours * 3600)) / 60
                return ctx.getString(R.string.hours_minutes_words, hours, minutesRem)
            } else {
                val minutes = seconds / 60
                if (minutes > 0) {
                    // Minutes is positive here, so the divisor is never zero; e.g. 125 gives 2
                    // minutes and 5 seconds.
                    val secondsRem = seconds % (minutes * 60)
                    return ctx.getString(R.string.minutes_seconds_words, minutes, secondsRem)
                }
                // Reached for anything under 60 seconds, and also for zero and negative input.
                return ctx.getString(R.string.seconds_words, seconds)
            }
        }

        /**
         * Format the short name for UI visualization, using either shortName or longName (if short is not available)
         */
        fun formatRouteShortName(ctx: Context, route: Route?): String {
            // A null route yields an empty string.
            route?.let { r ->
                // read shortName or longName
                var shortName = r.shortName ?: ""
                // An empty short name counts as missing, just like null.
                if (shortName.isEmpty()) shortName = r.longName ?: ""
                // remove "linea" word if present
                if (shortName.contains("Linea")) shortName = shortName.replace("Linea", "").trim()
                // Removal is case-sensitive, so only these two spellings are stripped and "LINEA"
                // stays.
                if (shortName.contains("linea")) shortName = shortName.replace("linea", "").trim()
                // max length of 5 letters
                if (shortName.length > 5) shortName =
                    ctx.getString(R.string.route_shortname_ellipse, shortName.substring(0, 5))
                // The result is cut to 5 characters before the ellipsis format is applied.
                return shortName
            }
            return ""
        }

        /**
         * Format the short name for UI visualization, using either shortName or longName (if short is not available)
         */
        fun formatRouteName(
            ctx: Context,
            route: Route?,
            maxNameLenght: Int = 5
        ): String {
            route?.let { r ->
                // read shortName or longName
                var shortName = r.shortName ?: ""
                if (shortName.isEmpty()) shortName = r.longName ?: ""
                // remove "linea" word if present
                if (shortName.contains("Linea")) shortName = shortName.replace("Linea", "").trim()
                if (shortName.contains("linea")) shortName = shortName.replace("linea", "").trim()
                // max length of maxNameLenght letters, if positive
                if (maxNameLenght > 0 && shortName.length > maxNameLenght) shortName =
                    ctx.getString(R.string.route_shortname_ellipse, shortName.substring(0, maxNameLenght))
                return shortName
            }
            return ""
        }

        /**
         * Format the short name for UI visualization, using either shortName or longName (if short is not available)
         */
        fun formatShortRouteName(ctx: Context, shortName: String?, longName: String?): String {
            // A null or empty short name falls back to the long name; if both are missing, the
            // result is empty.
            var sname = if (shortName.isNullOrEmpty()) longName else shortName
            if (sname == null) sname = ""
            // remove "linea" word if present
            if (sname.contains("Linea")) sname = sname.replace("Linea", "").trim()
            if (sname.contains("linea")) sname = sname.replace("linea", "").trim()
            // max length of 5 letters
            if (sname.length > 5) sname = ctx.getString(R.string.route_shortname_ellipse, sname.substring(0, 5))
            return sname ?: ""
        }

        /**
         * Format a count of travel sessions, as "3 sessions"
         */
        fun getFormattedPoi(count: Int, ctx: Context): String {
            return ctx.resources.getQuantityString(R.plurals.n_sessions, count, count)
        }

        /**
         * Format a count of offers the user can redeem, as "2 offers"
         */
        fun getFormattedOffers(count: Int, ctx: Context): String {
            return ctx.resources.getQuantityString(R.plurals.n_offers, count, count)
        }

    }

}
