/*
 * Builds the endpoint URLs for tracking, wallet and reward calls by putting one fixed API base in
 * front of each path. The fixed paths are built once into private fields. The functions that take
 * an id build their path on each call and fill its single %s with String.format.
 */
package unnamed

class ApiUrls {
    companion object {
        private val travelRecordsUrl = encodeUrl("tracking/travel_record/")
        private val prizesUrl = encodeUrl("rewards/prizes/")
        private val walletsUrl = encodeUrl("tracking/wallets/me/")

        fun getWalletsUrl() = walletsUrl

        fun getPrizesUrl() = prizesUrl

        fun getTravelRecordsUrl() = travelRecordsUrl

        fun endTravelRecordUrl(travelRecordId: String) = encodeUrl("tracking/travel_record/%s/end/").format(travelRecordId)

        fun endUserActivityUrl(userActivityId: String) = encodeUrl("tracking/user_activity/%s/end/").format(userActivityId)

        /**
         * The id fills the travel_record segment of the path.
         */
        fun registerPositionUrl(userActivityId: String) = encodeUrl("tracking/travel_record/%s/register_position/").format(userActivityId)

        fun requestRewardUrl(rewardId: String) = encodeUrl("rewards/prizes/%s/request_reward/").format(rewardId)

        private fun encodeUrl(suffix: String): String {
            return "https://api.mobility.example/api/v1/$suffix"
        }
    }
}
