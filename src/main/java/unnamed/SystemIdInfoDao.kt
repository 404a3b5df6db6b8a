package unnamed

import androidx.work.impl.model.SystemIdInfo

/**
 * Data Access Object for [SystemIdInfo].
 */
interface SystemIdInfoDao {

    fun getWorkSpecIds(): List<String>

    /**
     * @param id The [WorkGenerationalId]
     * @return [SystemIdInfo] corresponding to the [WorkGenerationalId]
     */
    fun getSystemIdInfo(id: WorkGenerationalId): SystemIdInfo? {
        // Looks up by both work spec id and generation, so an entry from another generation is not
        // returned.
        return getSystemIdInfoByGeneration(id.workSpecId, id.generation)
    }

    /**
     * Get [SystemIdInfo] corresponding to a work spec id and generation.
     *
     * @param workSpecId The work spec id
     * @param generation The generation
     * @return [SystemIdInfo] corresponding to the work spec id and generation
     */
    fun getSystemIdInfoByGeneration(workSpecId: String, generation: Int): SystemIdInfo?

    /**
     * Inserts a [SystemIdInfo].
     *
     * @param systemIdInfo A [SystemIdInfo]
     */
    fun insertSystemIdInfo(systemIdInfo: SystemIdInfo)

    /**
     * @param id [WorkGenerationalId]
     */
    fun removeSystemIdInfo(id: WorkGenerationalId) {
        // Removes only the entry for this generation; other generations of the same work spec
        // remain.
        removeSystemIdInfoByGeneration(id.workSpecId, id.generation)
    }

    /**
     * Removes a [SystemIdInfo] corresponding to a work spec id and generation.
     *
     * @param workSpecId The work spec id
     * @param generation The work spec generation
     */
    fun removeSystemIdInfoByGeneration(workSpecId: String, generation: Int)

    /**
     * Removes a [SystemIdInfo] corresponding to a work spec id.
     *
     * @param workSpecId The work spec id
     */
    fun removeSystemIdInfoByWorkSpecId(workSpecId: String)
}
