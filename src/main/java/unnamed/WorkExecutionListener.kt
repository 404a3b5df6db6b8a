package unnamed

/**
 * Callbacks around running one WorkSpec, given by its id.
 */
interface WorkExecutionListener {
    /**
     * @param workSpecId The {@link WorkSpec} identifier.
     */
    fun startWork(workSpecId: String)

    /**
     * Takes no id, unlike startWork.
     */
    fun stopWork()
}
