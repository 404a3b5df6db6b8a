/*
 * Holds a CheckAppResponse as a CachedResponse, adding a mutable valid flag (initially false) and
 * a timestamp (initially 0).
 */
package unnamed

import it.fenvivo.generic.rest.response.appmanager.CheckAppResponse

class CheckAppCache(response: CheckAppResponse) : CachedResponse<CheckAppResponse>(response) {
    var valid = false
    var timestamp: Long = 0
}
