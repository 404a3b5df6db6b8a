/*
 * Holds a named boolean flag whose equality, hash and text form all use both the name and the
 * value.
 */
package unnamed

/**
 * Simple container for a feature gatekeeper.
 */
class GateKeeper(val name: String, val value: Boolean) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is GateKeeper) {
            return false
        }
        return if (name != other.name) {
            false
        } else value == other.value
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        // Folds the flag in as 1 or 0, so equal objects hash alike.
        result = 31 * result + if (value) 1 else 0
        return result
    }

    override fun toString(): String {
        return "GateKeeper(" +
                "name=" + name +
                ", value=" + value +
                ")"
    }
}
