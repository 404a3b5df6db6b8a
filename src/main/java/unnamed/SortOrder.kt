package unnamed

/**
 * The sorting order for the candidates.
 */
enum class SortOrder {

    /**
     * Candidates with the lower values are the best.
     */
    LowerIsBetter,

    /**
     * Candidates with the higher values are the best.
     */
    HigherIsBetter
}
