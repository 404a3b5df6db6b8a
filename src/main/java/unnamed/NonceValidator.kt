package unnamed

/**
 * Verifies the format of a nonce.
 */
object NonceValidator {
    /**
     * Checks whether a [String] is a valid nonce.
     *
     * A nonce is considered to be valid when it matches the following criteria:
     *
     * - [nonce] is neither _null_ nor empty.
     * - does not contain space characters.
     *
     * @param nonce the nonce to be validated as [String].
     * @return 'true' if the [nonce] is valid and 'false' otherwise
     */
    @JvmStatic
    fun isValid(nonce: String?): Boolean {
        // For example, "abc" is valid, while "a bc", "" and null are not. Only the space character
        // is checked; tabs and other whitespace pass.
        return when {
            nonce.isNullOrEmpty() -> false
            nonce.contains(' ') -> false
            else -> true
        }
    }
}
