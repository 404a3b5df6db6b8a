/*
 * Mutable pairing of an optional label and WorkManager Data, both starting null.
 */
package unnamed

import androidx.work.Data

class WorkSpecEntry {
    var label: String? = null
    var data: Data? = null
}
