/*
 * Wraps an alerts response in the cache holder, adding a mutable timestamp and flag.
 */
package unnamed

import it.fenvivo.generic.rest.response.appmanager.AlertsResponse

internal class AlertsCache(response: AlertsResponse) :
    CachedResponse<AlertsResponse?>(response) {
    var timestamp: Long = 0
    var flag = false
}
