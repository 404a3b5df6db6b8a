/*
 * Maps the names facebook and instagram to enum entries; toString returns that name, and fromValue
 * compares input against it.
 */
package unnamed

enum class SocialApp private constructor(private val targetApp: String) {
    FACEBOOK("facebook"),
    INSTAGRAM("instagram");

    override fun toString(): String {
        return targetApp
    }

    companion object SocialAppCompanion {
        // Falls back to FACEBOOK when no entry matches.
        @JvmStatic
        fun fromValue(stringValue: String?): SocialApp {
            for (`val` in values()) {
                // The comparison is exact and case-sensitive, and a null input matches no entry.
                if (`val`.toString() == stringValue) {
                    return `val`
                }
            }
            return FACEBOOK
        }
    }
}
