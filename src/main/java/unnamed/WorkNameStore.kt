/*
 * Declares storing a work name and listing the names for a work spec id.
 */
package unnamed

import androidx.work.impl.model.WorkName

interface WorkNameStore {
    fun insertWorkName(workName: WorkName)
    fun getWorkNamesForSpec(workSpecId: String): List<String>?
}
